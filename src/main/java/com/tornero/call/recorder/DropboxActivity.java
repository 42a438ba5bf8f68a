/*
 * Lists call recordings found on the device and uploads the chosen ones, one file after another,
 * to the "/Recordings/" folder of a Dropbox account. onCreate scans the recordings folder into two
 * parallel name and path lists, builds an authenticated session from a stored token and shows one
 * row per recording. Row taps and the select menu item fill array_selected with paths. The Upload
 * button checks the network, opens a progress dialog and starts upload(), which runs one
 * UploadTask per file and advances the static index count as each one succeeds. onResume finishes
 * a pending sign-in and saves its token, and logOut unlinks and clears it.
 */
package com.tornero.call.recorder;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.tornero.LOG;
import com.tornero.Misc;
import com.tornero.Prefs;
import com.tornero.Utils;
import com.tornero.call.model.ListItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import kaopiz.kprogresshud.KProgressHUD;

public class DropboxActivity extends Base {
	/**
	 * Built in onCreate from buildSession; UploadTask, onResume, setLoggedIn and logOut all work
	 * through this one session.
	 */
	DropboxAPI<AndroidAuthSession> dropbox;
	private ProgressDialog mDialog;
	/**
	 * Set by the running UploadTask from its background thread so that the dialog's Cancel button
	 * can abort the file now uploading.
	 */
	private DropboxAPI.UploadRequest mUploadRequest;
	private Button upload;
	/**
	 * Absolute paths chosen for upload, in the order they were picked; upload() walks it by the
	 * index count.
	 */
	ArrayList<String> array_selected;
	ListView list;
	ArrayList<ListItem> list_selected;
	ArrayList<ListItem> list_upload;
	Menu menu_;
	/**
	 * Remote folder prefix; each upload appends the local file name to it.
	 */
	private final String FILE_DIR = "/Recordings/";
	/**
	 * Static, so all instances of this activity share it; it is the index of the next path to
	 * upload and goes back to 0 on a row tap, on the select toggle and when a chain of uploads
	 * completes.
	 */
	static int count = 0;
	static int failed = 0;
	int textColor;
	CountDownLatch latch;
	/**
	 * Parallel lists filled by load_files: the name and path at the same index belong to the same
	 * file.
	 */
	ArrayList<String> file_name, file_path;
	boolean selectAll = false, selectNone = false;
	final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	final static private boolean USE_OAUTH1 = false;
	private static final String ACCOUNT_PREFS_NAME = "dropboxprefs";
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	private static final String TAG = "DbActiovity";
	/**
	 * Counts resumes that find the session still unlinked; onResume finishes the activity from the
	 * second one on.
	 */
	int tried = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(this);
		setContentView(R.layout.dropbox_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar2);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setSupportActionBar(toolbar);
		Prefs p = new Prefs(this);
		list = (ListView) findViewById(R.id.listView_dropbox);
		textColor = p.getValueInt("themeTextKey");

		file_name = new ArrayList<>();
		file_path = new ArrayList<>();
		// The scan must run before setList, which reads file_name and file_path.
		load_files(new File(Misc.dirShow));
		list_selected = new ArrayList<>();
		array_selected = new ArrayList<>();

		// The session is built before setLoggedIn, which reads its linked state and may start
		// sign-in with it.
		AndroidAuthSession session = buildSession();
		dropbox = new DropboxAPI<>(session);
		setList();

		upload = (Button) findViewById(R.id.button1_upload_db);
		// The button is looked up before setLoggedIn, which enables or disables it.
		uploadClicked();
		UploadAdapter adapter = new UploadAdapter(this, list_upload);
		list.setAdapter(adapter);
		// An unlinked session starts the Dropbox sign-in here, and the result is picked up in
		// onResume.
		setLoggedIn(dropbox.getSession().isLinked());

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListItem item = (ListItem) parent.getAdapter().getItem(position);
				if (item != null) {
					AppCompatCheckBox check = (AppCompatCheckBox) view
              .findViewById(R.id.checkBox_sync);
					if (item.isSelected()) {
						// Removes the first equal path, so a path added once is removed by the
						// next tap on the same row.
						array_selected.remove(item.getPath());
						if (check != null)
							check.setChecked(false);
						item.setSelected(false);
					} else {
						array_selected.add(item.getPath());
						if (check != null)
							check.setChecked(true);
						item.setSelected(true);
					}

				}
				// The label shows how many paths are selected, and count starts again at 0 so the
				// next upload begins at the first selected path.
				upload.setText("Upload (" + array_selected.size() + ")");
				count = 0;
			}

		});
		ads();
	}

	private void uploadClicked() {
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// A device with no mobile radio has no mobile network info.
				NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State mobileState = mobile == null ? null : mobile.getState();
				NetworkInfo.State wifiState = manager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
				boolean is3g = mobile != null && mobile.isConnectedOrConnecting();
				boolean iswifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.isConnectedOrConnecting();
				LOG.v("", "" + is3g + " ConnectivityManager Test " + iswifi + " w:" + wifiState
						+ " m:" + mobileState);
				// Connecting on either network passes this first test, but the upload only starts
				// when one of them reports CONNECTED; a network that is still connecting gets the
				// same error toast.
				if (is3g || iswifi) {
					if (wifiState == NetworkInfo.State.CONNECTED)
						showProgressDialog("Wifi Connected");
					else if (mobileState == NetworkInfo.State.CONNECTED)
						showProgressDialog("3G/ Mobile Data is Connected");
					else {
						toast(getResources().getString(R.string.unable_to_connect));
					}
				} else
					toast(getResources().getString(R.string.unable_to_connect));
			}

			private void showProgressDialog(String msg) {
				// Nothing is shown or uploaded without at least one selected path.
				if (array_selected.size() > 0) {
					mDialog = new ProgressDialog(DropboxActivity.this);
					mDialog.setMax(100);
					mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mDialog.setProgress(0);
					mDialog.setTitle("Uploading to DropBox");
					mDialog.setCanceledOnTouchOutside(false);
					// Cancel closes the dialog and aborts the current request; any exception from
					// the abort is caught and reported with a toast.
					mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mDialog.dismiss();
									try {
										mUploadRequest.abort();
									} catch (Exception e) {
										toast("Oops!! something went wrong");
										e.printStackTrace();
									}
								}
							});
					mDialog.setMessage("starting uploading... please wait...");
					mDialog.show();
					toast(msg);
					// The dialog must exist before upload(), because upload() and UploadTask
					// update and dismiss mDialog.
					upload();
				} else
					toast("please first select some files");
			}
		});
	}

	private void ads() {
		AdView mAdView;
		mAdView = (AdView) findViewById(R.id.Ads_dropbox);
		AdRequest.Builder builder = new AdRequest.Builder();
		mAdView.loadAd(builder.build());

	}

	/**
	 * Uploads run one at a time: each call starts the file at index count, and a successful task
	 * increments count and calls back here, so the chain ends once count reaches the number of
	 * selected paths. Reaching the end dismisses the dialog, re-enables the button and starts
	 * count again at 0 for the next upload.
	 */
	private void upload() {
		if (array_selected.size() > 0) {
			// With three paths selected the first call starts index 0, and each success calls back
			// with count 1, then 2, then 3. The call made with count at 3 takes the branch below
			// and finishes the chain.
			if (count < array_selected.size()) {
				LOG.d("uploadFile", "" + count + " time ");
				upload.setEnabled(false);
				new UploadTask(DropboxActivity.this, dropbox, FILE_DIR, new File(
						array_selected.get(count))).execute();
			}
			if (count >= array_selected.size()) {
				mDialog.dismiss();
				upload.setEnabled(true);
				toast("Files successfully uploaded");
				count = 0;
			}
		} else {
			// The dialog is dismissed through runOnUiThread here, so it is closed on the UI
			// thread.
			toast("please first select some files");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mDialog.dismiss();
				}

			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidAuthSession session = dropbox.getSession();
		// True after returning from the sign-in that setLoggedIn started. Finishing it and storing
		// the token lets later launches link through loadAuth without signing in again.
		if (session.authenticationSuccessful()) {
			try {
				session.finishAuthentication();
				storeAuth(session);
				setLoggedIn(true);
			} catch (IllegalStateException e) {
				toast("Couldn't authenticate with Dropbox:"
						+ e.getLocalizedMessage());
				LOG.i(TAG, "Error authenticating");
			}
		} else if (!session.isLinked()) {
			// The first resume without a link is allowed. From the second on the activity
			// finishes, so coming back from the sign-in without linking closes this screen.
			tried = tried + 1;
			if (tried > 1)
				finish();
		}
	}

	/**
	 * Unlinks the session, erases the saved token pair and the connected flag, then closes the
	 * screen, so the next launch has to sign in again.
	 */
	private void logOut() {
		dropbox.getSession().unlink();
		clearKeys();
		new Prefs(this).remove(Prefs.dropboxConnected);
		finish();
	}

	/**
	 * When linked, the connected flag is saved in Prefs. When not linked, sign-in is started and
	 * uploading stays disabled until onResume finishes it.
	 */
	private void setLoggedIn(boolean loggedIn) {
		if (loggedIn) {
			upload.setEnabled(true);
			Prefs prefs = new Prefs(this);
			prefs.openEditor();
			prefs.set(Prefs.dropboxConnected, true);
			prefs.closeEditor();
		} else {
			dropbox.getSession().startAuthentication(this);

			upload.setEnabled(false);
			toast(getString(R.string.dropbox_not_login));
		}
	}

	/**
	 * Resource ids of zero or below are ignored, and no toast is shown for them.
	 */
	private void toast(int id) {
		if (id > 0)
			toast(getResources().getString(id));
	}

	private void toast(String s) {
		Toast.makeText(DropboxActivity.this, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * Uploads one file off the UI thread, reports its progress to the shared dialog and, through
	 * onPostExecute, either moves the chain on or stops it.
	 */
	public class UploadTask extends AsyncTask<String, Long, Boolean> {
		private DropboxAPI<?> mApi;
		private DropboxAPI.UploadRequest mRequest;
		private String mPath;
		private File mFile;
		/**
		 * Written by the SDK's progress callback and read by onProgressUpdate to build the KB
		 * figures in the dialog.
		 */
		long totalKb, sentKb;
		private long mFileLen;
		private String mErrorMsg;
		private Context mContext;

		public UploadTask(Context context, DropboxAPI<?> api, String dropboxPath,
											File file) {
			// Only the application context is kept, and it is used solely for the error toast.
			mContext = context.getApplicationContext();
			mFileLen = file.length();
			mApi = api;
			mPath = dropboxPath;
			mFile = file;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			FileInputStream fis = null;
			try {
				LOG.d("doinBg", "file.. " + mFile.getName());
				fis = new FileInputStream(mFile);
				// The remote path is the folder prefix plus the bare file name, so a.amr becomes
				// /Recordings/a.amr; subfolders are flattened, and files with the same name
				// overwrite each other.
				String path = mPath + mFile.getName(); // file to upload
				mRequest = mApi.putFileOverwriteRequest(path, fis, mFile.length(),
						new ProgressListener() {
							@Override
							public long progressInterval() {
								// Returning 500 to the SDK sets how often onProgress is called
								// during the upload.
								return 500;
							}

							@Override
							public void onProgress(long bytes, long total) {
								// Integer division rounds down, so 1,500,000 bytes shows as 1464
								// KB.
								totalKb = (total / 1024);
								sentKb = (bytes / 1024);
								publishProgress(bytes);
								LOG.d("doinBg", "uploading " + bytes + " total " + total);
							}
						});
				// The request is published to the activity so that Cancel can abort it while
				// upload() blocks below.
				mUploadRequest = mRequest;
				// Only a request that completes upload() returns true. Every caught exception
				// falls through to return false with mErrorMsg set.
				if (mRequest != null) {
					mRequest.upload();
					return true;
				}

			} catch (DropboxUnlinkedException e) {
				// User has unlinked
				mErrorMsg = "This app wasn't authenticated properly.";
			} catch (DropboxFileSizeException e) {
				// File size too big to upload via the API
				mErrorMsg = "This file is too big to upload";
			} catch (DropboxPartialFileException e) {
				// We canceled the operation
				mErrorMsg = "Upload canceled";
			} catch (DropboxServerException e) {
				// Server-side exception. These are examples of what could happen,
				// but we don't do anything special with them here.
				if (e.error == DropboxServerException._401_UNAUTHORIZED) {
					// Unauthorized
				} else if (e.error == DropboxServerException._403_FORBIDDEN) {
					// Not allowed to access this
				} else if (e.error == DropboxServerException._404_NOT_FOUND) {
					// path not found
				} else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
					// user is over quota
				} else {
					// Something else
				}
				// This gets the Dropbox error, translated into the user's language
				mErrorMsg = e.body.userError;
				// When the server gives no user-facing message, its raw error text is used.
				if (mErrorMsg == null) {
					mErrorMsg = e.body.error;
				}
			} catch (DropboxIOException e) {
				// Network error
				mErrorMsg = "Network error.  Try again.";
			} catch (DropboxParseException e) {
				// Response from Dropbox could not be parsed
				mErrorMsg = "Dropbox error.  Try again.";
			} catch (DropboxException e) {
				// Unknown error
				mErrorMsg = "Unknown error.  Try again.";
			} catch (FileNotFoundException e) {
				mErrorMsg = "File Not Found Exception.  Try again.";
			} finally {
				// The stream is closed on every path, whether the upload succeeded or failed, and
				// a close error is ignored.
				try {
					if (fis != null)
						fis.close();
				} catch (IOException e) {
				}
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Long... progress) {

			// 100.0 forces floating division: 250,000 bytes sent of 1,000,000 gives 25.
			int percent = (int) (100.0 * progress[0] / mFile.length());
			// The position shown is count + 1, so the first of three files reads 1\3.
			mDialog.setMessage("Name:\n" + mFile.getName() + " \n \n " + (count + 1)
					+ "\\" + array_selected.size() + "\n" + sentKb + "KB\\" + totalKb
					+ "KB");
			mDialog.setProgress(percent);
		}

		/**
		 * A failure dismisses the dialog, stops the chain and enables Upload again, so the files
		 * after the failed one are not attempted. On success the next file starts from the UI
		 * thread.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				count++;
				upload();

			} else {
				showToast(mErrorMsg);
				mDialog.dismiss();
				upload.setEnabled(true);
			}
		}

		private void showToast(String msg) {
			Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
			error.show();
		}
	}

	/**
	 * Reads the token pair written by storeAuth. If either part is missing or empty the session
	 * keeps no token, and setLoggedIn then starts sign-in.
	 */
	private void loadAuth(AndroidAuthSession session) {
		SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE);
		String key = prefs.getString(ACCESS_KEY_NAME, null);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);
		if (key == null || secret == null || key.length() == 0
				|| secret.length() == 0)
			return;

		session.setAccessTokenPair(new AccessTokenPair(key, secret));
	}

	/**
	 * Only an OAuth 1 key and secret are saved. When the session has no such pair, nothing is
	 * written.
	 */
	private void storeAuth(AndroidAuthSession session) {
		// Store the OAuth 1 access token, if there is one.
		AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();
		if (oauth1AccessToken != null) {
			SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(ACCESS_KEY_NAME, oauth1AccessToken.key);
			edit.putString(ACCESS_SECRET_NAME, oauth1AccessToken.secret);
			edit.commit();
		}
	}

	/**
	 * Clears the whole dropboxprefs file, which holds only the two token entries written by
	 * storeAuth.
	 */
	private void clearKeys() {
		SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * Combines the app key pair with any saved access token, so a previously linked account comes
	 * back linked.
	 */
	private AndroidAuthSession buildSession() {
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeyPair);

		loadAuth(session);
		return session;
	}

	/**
	 * Walks the directory tree depth-first. listFiles gives null for a path that is not a readable
	 * directory, and such a path is skipped. Only names ending in .amr, in any letter case, with
	 * more than 2000 bytes are kept, so a 1500-byte Call.AMR is left out.
	 */
	private void load_files(File dir) {
		File f[] = dir.listFiles();
		if (f != null) {
			for (int i = 0; i < f.length; i++) {
				if (f[i].isDirectory())
					load_files(f[i]);
				else {
					if (f[i].getName().toLowerCase().endsWith(".amr")) {
						if (f[i].length() > 2000) {
							file_name.add(f[i].getName());
							file_path.add(f[i].getAbsolutePath());
							LOG.d("load files--gdrive",
									f[i].getName() + " size: " + f[i].length());
						}
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void setList() {
		list_upload = new ArrayList<ListItem>();
		String time = "";
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		for (int i = 0; i < file_name.size(); i++) {
			// Drops the four characters of ".amr" and splits on underscores; a_b_c.amr gives a, b
			// and c. Names with fewer than three parts get no row.
			String name = file_name.get(i).substring(0,
					file_name.get(i).length() - 4);
			String[] parts = name.split("_");
			if (parts.length > 2) {

				try {
					// Reading the duration is tried twice; if both tries throw, the duration
					// becomes "0000".
					mmr.setDataSource(file_path.get(i));
					time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				} catch (Exception e2) {
					e2.printStackTrace();
					try {
						mmr.setDataSource(file_path.get(i));
						time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} catch (Exception e) {
						e.printStackTrace();
						time = "0000";
					}
				}
				LOG.d("setlist...dp", "no.=" + parts[0] + " in-out=" + parts[2] + " path="
						+ file_path.get(i) + " dur=" + parts[1] + "" + time);
				// The parts are passed in the order first, third, path, second, duration.
				ListItem item = new ListItem(getApplicationContext(), parts[0], parts[2],
						file_path.get(i), parts[1], time);
				list_upload.add(item);
				LOG.d("OnCreate..Refreshlist 1", "" + i + " add:: " + name
						+ " " + parts.length);
			}
		}

		// The retriever is released once, after all files have been read.
		Utils.release(mmr);
	}

	/**
	 * Counts the positions that the ListView itself marks as checked, independently of
	 * array_selected.
	 */
	private int getCheckedItemCount() {
		int cnt = 0;
		SparseBooleanArray positions = list.getCheckedItemPositions();
		int itemCount = list.getCount();
		for (int i = 0; i < itemCount; i++) {
			if (positions.get(i)) {
				cnt++;
			}
		}
		return cnt;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so that the select toggle can swap the icon of item 0.
		menu_ = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.db_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.item_log_in) {

			logOut();
			return true;
		} else if (id == R.id.item_select) {
			// Each tap flips between selecting all and selecting none. Item 0 of the menu has its
			// icon swapped to show the next action. As at a row tap, the next upload begins again
			// at the first selected path.
			count = 0;
			if (selectAll) {
				setList(false);
				selectAll = false;
				menu_.getItem(0).setIcon(
						getResources().getDrawable(R.drawable.ic_action_check));

			} else {
				setList(true);
				selectAll = true;
				menu_.getItem(0).setIcon(
						getResources().getDrawable(R.drawable.ic_action_uncheck));

			}

			return true;
		} else if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Rebuilds the rows off the UI thread behind a progress HUD, then installs a fresh adapter
	 * wrapped in the swing-in animation. The no-argument setList used in onCreate runs directly
	 * instead.
	 */
	private void setList(final boolean value) {


		new AsyncTask<String, Integer, String>() {

			KProgressHUD dialog;

			@Override
			protected void onPreExecute() {
				dialog = KProgressHUD.get(DropboxActivity.this);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				updateList(value);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (dialog != null)
					dialog.dismiss();
				// The adapter is created only after doInBackground, so it receives the new
				// list_upload built by updateList.
				UploadAdapter adapter = new UploadAdapter(DropboxActivity.this, list_upload);
				SwingBottomInAnimationAdapter swingBottomInAdapter = new SwingBottomInAnimationAdapter(adapter);
				swingBottomInAdapter.setAbsListView(list);
				list.setAdapter(swingBottomInAdapter);

			}
		}.execute("");

	}

	@SuppressLint("NewApi")
	private void updateList(boolean val) {

		// The shown adapter still holds the old list, so it is replaced, not cleared, here off
		// the UI thread.
		array_selected.clear();
		list_upload = new ArrayList<>();
		String time = "";
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		for (int i = 0; i < file_name.size(); i++) {
			String name = file_name.get(i).substring(0,
					file_name.get(i).length() - 4);
			String[] parts = name.split("_");
			if (parts.length > 2) {


				try {
					mmr.setDataSource(file_path.get(i));
					time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				} catch (Exception e2) {
					e2.printStackTrace();
					try {
						mmr.setDataSource(file_path.get(i));
						time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} catch (Exception e) {
						e.printStackTrace();
						time = "0000";
					}
				}
				LOG.d("setlist...dp", "no.=" + parts[0] + " in-out=" + parts[2] + " path="
						+ file_path.get(i) + " dur=" + parts[1] + "" + time);
				ListItem item = new ListItem(getApplicationContext(), parts[0], parts[2],
						file_path.get(i), parts[1], time);
				// Every row gets the same selected state. When it is true, every listed path is
				// added in file order; when it is false, the selection stays empty after the clear
				// above.
				item.setSelected(val);
				if (val)
					array_selected.add(file_path.get(i));
				list_upload.add(item);
				LOG.d("OnCreate..Refreshlist 1", "" + i + " add:: " + name
						+ " " + parts.length);
			}
		}

		Utils.release(mmr);
		// This method runs on a background thread, so the button label is posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				upload.setText("Upload (" + array_selected.size() + ")");
			}
		});

	}
}
