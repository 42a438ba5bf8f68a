/*
 * Shows the screen that appears after a crash, using the crash data that CustomActivityOnCrash
 * puts into the launching intent. onCreate reads that intent twice. It reads the restart activity
 * class to decide whether the main button restarts or closes the app, and it reads the
 * show-details flag to decide whether the info button appears. When the info button is present, it
 * calls send(), which opens an email composer holding the full error details, with a share chooser
 * as a fallback.
 */
package com.tornero.crash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.tornero.call.recorder.R;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

public final class ErrorActivity extends AppCompatActivity {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.error_activity);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);

        // The title is set before setSupportActionBar so the action bar starts with the app name.
        // A layout without this toolbar just skips both steps.
        if (toolbar != null) {
			toolbar.setTitle(R.string.app_name );

            setSupportActionBar(toolbar);
		}

		final Button restartButton = (Button) findViewById(R.id.restart_button);

		// A null class here means the crash intent names no restart activity, so the button closes
		// the app instead.
		final Class<? extends Activity> restartActivityClass = CustomActivityOnCrash.getRestartActivityClassFromIntent(getIntent());

        if (restartActivityClass != null) {
			// Only the restart case replaces the label, so the close case keeps the label from the
			// layout.
			restartButton.setText(R.string.restart_app);

            restartButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
                    final Intent intent = new Intent (ErrorActivity.this, restartActivityClass);

                    CustomActivityOnCrash.restartApplicationWithIntent(ErrorActivity.this, intent);
				}
			});
		} else {
            restartButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
                    CustomActivityOnCrash.closeApplication(ErrorActivity.this);
				}
			});
		}

		final Button moreInfoButton = (Button) findViewById(R.id.info_button);

		if ( CustomActivityOnCrash.isShowErrorDetailsFromIntent(getIntent()) ) {

            moreInfoButton.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View view) {
                    send();
				}
			});
		} else {
			// GONE also removes the button's space from the layout, not just its drawing.
			moreInfoButton.setVisibility( View.GONE );
		}

		final int res = R.drawable.error_image;
        final ImageView errorImageView = (ImageView) findViewById(R.id.error_image);

        // The getDrawable overload that takes a Theme exists only from API 21, so older devices
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			errorImageView.setImageDrawable(getResources().getDrawable(res, getTheme()));
        } else {
            errorImageView.setImageDrawable(getResources().getDrawable(res));

        }

	}
	
	/**
	 * Show a email to send to the developers.
	 */
	private void send() {
		// A mailto URI with ACTION_SENDTO limits the handlers to email apps.
		final Intent i=new Intent(Intent.ACTION_SENDTO);
		
		// The subject is the crash_report_version string followed by the app's package name in
		// parentheses.
		String subject=getResources().getString(R.string.crash_report_version)+
		" ("+getPackageName()+")";
		i.setData(Uri.fromParts("mailto", "feedback@crashreports.example", null)); 	
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, 
				CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent()));
		try {
			startActivity(i);
			// The toast appears as soon as the composer opens, whether or not the user sends the
			// mail.
			Toast.makeText(ErrorActivity.this, R.string.thankyou, Toast.LENGTH_SHORT).show();
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
			// This fallback runs when no app handles SENDTO. With no mailto URI, the recipient
			// goes in EXTRA_EMAIL and the rfc822 type steers the chooser toward mail apps. Any
			// exception raised here is ignored.
			try {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { "feedback@crashreports.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent()));
				Intent mailer = Intent.createChooser(emailIntent, "Send feedback via");
				startActivity(mailer);
			} catch (Exception ex1) {}
		}
		
	}
	
}
