package com.tornero.call.recorder;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornero.LOG;
import com.tornero.Utils;
import com.tornero.call.model.DetailPage;

/**
 * Plays the recording passed as the "getdata" extra (a DetailPage). Playback starts at once and
 * ends, with the player released, when the screen closes.
 */
public class PlayerActivity extends Base {

	static final String TAG = "PlayerActivity";

	MediaPlayer player;
	DetailPage details;
	Button play;
	SeekBar seekBar;
	TextView tv_name, tv_date, tv_dur, tv_position;
	/**
	 * True once prepare() succeeded; the player is not touched otherwise.
	 */
	boolean prepared = false;
	Handler handler = new Handler();

	// Moves the seek bar with the playback every 500 ms while playing.
	Runnable updater = new Runnable() {
		@Override
		public void run() {
			if (player != null && prepared) {
				int pos = player.getCurrentPosition();
				seekBar.setProgress(pos);
				tv_position.setText(Utils.miliToSec(pos));
				if (player.isPlaying())
					handler.postDelayed(this, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(this);
		setContentView(R.layout.player_activity);

		setBackToolbar("Player");

		tv_name = (TextView) findViewById(R.id.player_name);
		tv_date = (TextView) findViewById(R.id.player_date);
		tv_dur = (TextView) findViewById(R.id.player_duration);
		tv_position = (TextView) findViewById(R.id.player_position);
		seekBar = (SeekBar) findViewById(R.id.player_seekbar);
		play = (Button) findViewById(R.id.player_play);

		details = (DetailPage) getIntent().getSerializableExtra("getdata");
		if (details == null) {
			finish();
			return;
		}

		tv_name.setText(Utils.getContactName(this, details.getNumber()));
		tv_date.setText(details.getDate());
		tv_dur.setText(Utils.duration(details.getDuration()));

		play.setEnabled(false);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!prepared)
					return;
				if (player.isPlaying()) {
					player.pause();
					play.setText("Play");
				} else {
					player.start();
					play.setText("Pause");
					handler.removeCallbacks(updater);
					handler.post(updater);
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only the user's drag seeks; the updater's own moves are not sent back.
				if (fromUser && prepared) {
					player.seekTo(progress);
					tv_position.setText(Utils.miliToSec(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		startPlayer(details.getPath());
	}

	private void startPlayer(String path) {
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			prepared = true;
		} catch (Exception e) {
			e.printStackTrace();
			LOG.d(TAG, "unable to play " + path);
			Toast.makeText(this, "Unable to play this recording", Toast.LENGTH_SHORT).show();
			release();
			return;
		}

		// Back to the start when the end is reached, ready to play again.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(updater);
				play.setText("Play");
				seekBar.setProgress(0);
				tv_position.setText(Utils.miliToSec(0));
				if (prepared)
					mp.seekTo(0);
			}
		});

		// The file's own length is more exact than the stored one.
		int length = player.getDuration();
		if (length > 0) {
			seekBar.setMax(length);
			tv_dur.setText(Utils.miliToSec(length));
		}

		play.setEnabled(true);
		player.start();
		play.setText("Pause");
		handler.post(updater);
	}

	private void release() {
		handler.removeCallbacks(updater);
		prepared = false;
		if (player != null) {
			try {
				if (player.isPlaying())
					player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops the playback; it is released when the screen closes.
		if (isFinishing()) {
			release();
		} else if (prepared && player.isPlaying()) {
			player.pause();
			play.setText("Play");
			handler.removeCallbacks(updater);
		}
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}
}
