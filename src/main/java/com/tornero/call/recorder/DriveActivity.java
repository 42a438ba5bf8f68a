/*
 * Lists the .amr recordings found under Misc.dirShow and uploads the ones the user picks to Google
 * Drive. onCreate scans that folder into parallel name and path lists. A background task turns
 * these into ListItem rows, and row taps or the select-all menu item fill array_selected with
 * paths. The activity's own GoogleApiClient only controls the upload button through onConnected.
 * Each file is sent by a CreateFileAsyncTask that connects its own client and writes the file into
 * a "MyRecordings" folder at the Drive root; on success it calls up() to start the next file, with
 * the static count tracking the position in that sequence.
 */
package com.tornero.call.recorder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.tornero.LOG;
import com.tornero.Misc;
import com.tornero.Prefs;
import com.tornero.Utils;
import com.tornero.call.model.ListItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kaopiz.kprogresshud.KProgressHUD;

/**
 * Receives the connection callbacks for the activity-wide client built in onCreate or onResume.
 * The upload tasks connect separate clients, and those clients do not report here.
 */
public class DriveActivity extends Base implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code passed to startResolutionForResult when Play services offers a resolution for a
	 * failed connection.
	 */
	private static final int REQUEST_CODE_RESOLUTION = 3;
	Context context;

	private static final String TAG = "gDriveActivity";

	int textColor;
	ListView list;
	ArrayList<ListItem> list_upload;
	Button upload;

	/**
	 * load_files fills file_name and file_path together, so index i in both refers to the same
	 * recording. array_selected holds the absolute paths of chosen rows in the order they were
	 * chosen, and uploads follow that order.
	 */
	ArrayList<String> file_name, file_path, array_selected;

	/**
	 * Both counters are static, so every instance of the activity shares them. count is the index
	 * in array_selected of the next file to upload, which is also how many files have finished in
	 * the current run. tried counts connection failures with error code 4.
	 */
	static int count = 0, tried = 0;
	/**
	 * Horizontal progress dialog for an upload run. up() dismisses it, and CreateFileAsyncTask
	 * rewrites its message from the worker thread through runOnUiThread.
	 */
	private ProgressDialog dialog;

	Menu menu_;
	final int REQ_AUTH = 1, connect = 1;
	final String TG = "gDriveActivity";
	final String folderName = "MyRecordings";
	/**
	 * MIME type set on every uploaded recording and used when searching for a recording by title.
	 */
	final String mimeAudio = "audio/amr";
	/**
	 * Drive's folder MIME type, used to find or create the upload folder.
	 */
	final String mimeFolder = "application/vnd.google-apps.folder";
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Current state of the select-all toggle. onOptionsItemSelected flips it and uses it to pick
	 * the next action and icon.
	 */
	boolean selectAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(this);
		setContentView(R.layout.drive_activty);

		context = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setSupportActionBar(toolbar);

		final Prefs prefs = new Prefs(this);

		file_name = new ArrayList<String>();
		file_path = new ArrayList<String>();
		array_selected = new ArrayList<String>();

		// The recursive scan must finish before loadList, because the list rows are built from
		// file_name and file_path.
		File f = new File(Misc.dirShow);
		load_files(f);

		int bgColor = prefs.getValueInt("themeBgKey");
		RelativeLayout rootview_drive = (RelativeLayout) findViewById(R.id.rootview_drive);

		// A stored colour of 0 is treated as unset and falls back to the default background.
		if (bgColor != 0)
			rootview_drive.setBackgroundColor(bgColor);
		else
			rootview_drive.setBackgroundColor(getResources().getColor(R.color.my_default_bg));

		upload = (Button) findViewById(R.id.button1_upload_drive);
		list = (ListView) findViewById(R.id.listView_drive);
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		        .addApi(Drive.API).addScope(Drive.SCOPE_FILE)
		        .addConnectionCallbacks(this)
		        .addOnConnectionFailedListener(this).build();

		// The result of this connect arrives in onConnected or onConnectionFailed. onResume calls
		// connect again right after this.
		mGoogleApiClient.connect();

		// Builds the rows off the UI thread. The adapter is attached later, in onPostExecute.
		loadList();
		textColor = prefs.getValueInt("themeTextKey");

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The checkbox is set directly on the tapped view so the change shows without
				// rebuilding the adapter. The ListItem flag keeps the state for when rows are
				// redrawn.
				ListItem lobj = (ListItem) parent.getAdapter().getItem(position);

				if (lobj != null) {
					AppCompatCheckBox checkBox = (AppCompatCheckBox) v.findViewById(R.id.checkBox_sync);

					if (lobj.isSelected()) {
						// Each row has its own file path, so removing by value drops exactly this
						// row's entry.
						array_selected.remove(lobj.getPath());
						if (checkBox != null)
							checkBox.setChecked(false);
						lobj.setSelected(false);
					} else {
						array_selected.add(lobj.getPath());
						if (checkBox != null)
							checkBox.setChecked(true);
						lobj.setSelected(true);
					}
				}
				upload.setText("Upload (" + array_selected.size() + ")");
				// Any change in the selection makes the next run start again at the first selected
				// path.
				count = 0;
			}
		});

		// The button stays disabled until onConnected enables it, so a run can only start after
		// the activity's client has connected once.
		upload.setEnabled(false);
		uploadClicked();
	} // end onCreate()

	private void uploadClicked() {
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(
				        Context.CONNECTIVITY_SERVICE);

				// A device with no mobile radio has no mobile network info.
				NetworkInfo mobileInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// mobile stays null on devices without mobile network info, and a null never
				// equals CONNECTED below.
				NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
				NetworkInfo.State wifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				boolean is3g = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
				boolean iswifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				        .isConnectedOrConnecting();

				LOG.v("", is3g + " ConnectivityManager Test " + iswifi + " w:" + wifi + " m:" + mobile);

				// isConnectedOrConnecting is also true while a network is still connecting. Only a
				// CONNECTED state starts the upload, so a network that is still connecting ends in
				// the same toast as no network at all. Wi-Fi is checked first, so when both are
				// connected the Wi-Fi message is shown.
				if (is3g || iswifi) {
					if (wifi == NetworkInfo.State.CONNECTED) {
						showProgressDialog("Wifi Connected");
					} else if (mobile == NetworkInfo.State.CONNECTED) {
						showProgressDialog("3G/Mobile Data is Connected");
					} else {
						toast(R.string.unable_to_connect);
					}
				} else {
					toast(R.string.unable_to_connect);
				}
			}

			// A run starts only when at least one row is selected. The progress bar stays at 0 in
			// this class; only the message changes during the run.
			private void showProgressDialog(String msg) {
				if (array_selected.size() > 0) {
					dialog = new ProgressDialog(DriveActivity.this);
					dialog.setMax(100);
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialog.setProgress(0);

					dialog.setTitle(getString(R.string.google_upload_title));
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only closes the dialog. A CreateFileAsyncTask that is already
							// running keeps going, and its onPostExecute still calls up().
							dialog.dismiss();
						}
					});
					dialog.setMessage(getString(R.string.uploading_please_wait));
					dialog.show();

					toast(msg);
					// up() reads count, which every selection change resets to 0, so the run
					// begins with the first selected path.
					up();
				} else {
					toast(R.string.please_select_files_first);
				}
			}
		});
	}

	private void loadList() {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... objects) {
				setList();

				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				UploadAdapter uploadAdapter = new UploadAdapter(DriveActivity.this, list_upload);
				list.setAdapter(uploadAdapter);
				// Ads are requested only after the list adapter is in place.
				ads();
			}
		}.execute("");
	}

	private void ads() {
		AdView ads = (AdView) findViewById(R.id.Ads_drive);
		AdRequest.Builder adReq = new AdRequest.Builder();
		ads.loadAd(adReq.build());
	}

	/**
	 * Uploads run one at a time: each CreateFileAsyncTask calls up() again from onPostExecute
	 * after bumping count. Once count reaches the selection size, the progress dialog is closed,
	 * success is reported and count starts again at 0 for the next upload. Both checks run on
	 * every call, so the final call only reports.
	 */
	private void up() {
		// Example with two paths selected: the first call sees count 0 and starts file 0. Its task
		// sets count to 1 and calls up(), which starts file 1. The next call sees count 2, skips
		// this branch and reports below.
		if (count < array_selected.size()) {
			LOG.d("uploadFile", count + " name= " + array_selected.get(count));
			new CreateFileAsyncTask(context, array_selected.get(count)).execute();
		}

		if (count >= array_selected.size()) {
			// The guard is needed because the user may already have closed the dialog with Cancel.
			if (dialog.isShowing())
				dialog.dismiss();
			toast(R.string.uppload_success);
			count = 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already built the client, so this only builds one when the field is null.
		// connect is called on every resume, paired with the disconnect in onPause.
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			        .addApi(Drive.API)
			        .addScope(Drive.SCOPE_FILE)
			        .addConnectionCallbacks(this)
			        .addOnConnectionFailedListener(this)
			        .build();
		}

		mGoogleApiClient.connect();
	}

	@Override
	protected void onPause() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onPause();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		LOG.e(TAG, result.getErrorCode() + " GoogleApiClient connection failed: " + result.toString());
		// When there is no resolution, the Play services error dialog is shown, and the activity
		// closes once that dialog is dismissed.
		if (!result.hasResolution()) {
			Dialog d = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0);

			d.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			d.show();
		} else {
			// Error code 4 is counted in the static tried. On the second such failure the counter
			// resets and finish() is called. The resolution below is still started in both cases.
			if (result.getErrorCode() == 4) {
				tried++;
				if (tried > 1) {
					tried = 0;
					finish();
				}
			}

			try {
				result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
			} catch (IntentSender.SendIntentException e) {
				// unable to start activity
				toast("Connenction failed");
			}
		}
	}

	private void toast(int res) {
		// Resolves the string resource, then delegates to the String overload.
		toast(getResources().getString(res));
	}

	private void toast(String msg) {
		Toast.makeText(DriveActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LOG.d(TAG, "API client connected.");
		Toast.makeText(getApplicationContext(), "connected", Toast.LENGTH_SHORT).show();
		// Enables uploads and stores Prefs.driveConnected as true. The log-out menu item removes
		// that flag.
		upload.setEnabled(true);
		Prefs prefs = new Prefs(this);
		prefs.openEditor();
		prefs.set(Prefs.driveConnected, true);
		prefs.closeEditor();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		LOG.d(TAG, "GoogleApiClient connection suspended");
		toast("Account suspended");
	}

	private void load_files(File dir) {
		// listFiles returns null for an unreadable path or a path that is not a directory, so such
		// a path adds nothing. Subdirectories are walked depth first, in listFiles order.
		File[] listFile = dir.listFiles();
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					load_files(listFile[i]);
				} else {
					if (listFile[i].getName().toLowerCase().endsWith(".amr")) {
						// Only names ending in .amr, in any case, and larger than 2000 bytes are
						// kept. For example, a 1500-byte "a_b_c.AMR" is skipped, while a 3000-byte
						// one is added.
						if (listFile[i].length() > 2000) {
							file_name.add(listFile[i].getName());
							file_path.add(listFile[i].getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first child of root that matches name and mime, or creates one. Returns null
	 * when creation fails, times out or throws.
	 */
	private DriveFolder getOrCreateFolder(GoogleApiClient client, DriveFolder root, String name, String mime) {
		DriveFolder drvFldr = null;
		try {
			// findFirstFolder swallows its own errors and returns null, so a failed query also
			// leads to a new folder being created.
			DriveId dId = findFirstFolder(client, root, name, mime);
			if (dId != null) {
				drvFldr = Drive.DriveApi.getFolder(client, dId);
			} else {
				drvFldr = createFolder(client, root, name, mime);
			}
		} catch (Exception e) {
			exc(e);
		}
		return drvFldr;
	}

	private DriveFolder createFolder(GoogleApiClient client, DriveFolder root, String name, String mime) {
		DriveFolder drvFldr = null;
		try {

			MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
			        .setTitle(name).setMimeType(mime).build();

			// A null root means the Drive root folder.
			if (root == null)
				root = Drive.DriveApi.getRootFolder(client);

			// An await that runs past 1000 ms yields a non-success status, so the method returns
			// null.
			DriveFolder.DriveFolderResult rslt = root.createFolder(client, changeSet).await(1000, TimeUnit.MILLISECONDS);

			if (rslt.getStatus().isSuccess()) {
				drvFldr = rslt.getDriveFolder();
			}
		} catch (Exception e) {
			exc(e);
		}
		return drvFldr;
	}

	/**
	 * Matches resources of any type, not only folders, and always excludes trashed items. The
	 * title and mime filters are added only when they are non-null. A null root searches all of
	 * Drive; otherwise only root's direct children are searched.
	 */
	private DriveId findFirstFolder(GoogleApiClient client, DriveFolder root, String title, String mime) {
		try {
			ArrayList<Filter> fltrs = new ArrayList<Filter>();
			fltrs.add(Filters.eq(SearchableField.TRASHED, false));

			if (title != null)
				fltrs.add(Filters.eq(SearchableField.TITLE, title));

			if (mime != null) {
				fltrs.add(Filters.eq(SearchableField.MIME_TYPE, mime));
			}
			Query qry = new Query.Builder().addFilter(Filters.and(fltrs)).build();

			DriveApi.MetadataBufferResult rslt;
			if (root == null) {
				rslt = Drive.DriveApi.query(client, qry).await(1000, TimeUnit.MILLISECONDS);
			} else {
				rslt = root.queryChildren(client, qry).await(1000, TimeUnit.MILLISECONDS);
			}

			if (rslt.getStatus().isSuccess()) {
				MetadataBuffer mdb = null;
				try {
					mdb = rslt.getMetadataBuffer();
					for (Metadata md : mdb) {
						// Entries with invalid data or marked trashed are skipped. The first
						// remaining entry's DriveId is returned, and the finally block closes the
						// buffer even on that early return.
						if (md == null || !md.isDataValid() || md.isTrashed())
							continue;

						return md.getDriveId();
					}
				} finally {
					if (mdb != null)
						mdb.close();
				}
			}
		} catch (Exception e) {
		}
		// Reached on a failed query, on no usable match, or after any exception, including one
		// thrown by await.
		return null;
	}

	/**
	 * Same find-or-create pattern as getOrCreateFolder, but for a file, and it logs which branch
	 * was taken.
	 */
	private DriveFile getOrCreteFile(GoogleApiClient client, DriveFolder root, String name, String mime) {
		DriveFile drvFile = null;
		try {
			DriveId dId = findFirstFolder(client, root, name, mime);
			if (dId != null) {
				LOG.d("check", "file exist " + name);
				drvFile = Drive.DriveApi.getFile(client, dId);
			} else {
				drvFile = createFile(client, root, name, mime);
				LOG.d("check", "file created " + name);
			}
		} catch (Exception e) {
			exc(e);
		}

		return drvFile;
	}

	/**
	 * Creates an empty file titled name in root, or in the Drive root when root is null. The MIME
	 * type is set only when mime is non-null. Each await is limited to 2000 ms, and any failure
	 * gives null.
	 */
	private DriveFile createFile(GoogleApiClient client, DriveFolder root, String name, String mime) {
		DriveFile drvFile = null;
		try {
			DriveApi.DriveContentsResult rslt = Drive.DriveApi.newDriveContents(client)
			        .await(2000, TimeUnit.MILLISECONDS);
			if (rslt.getStatus().isSuccess()) {
				MetadataChangeSet chngs = null;
				if (mime == null) {
					chngs = new MetadataChangeSet.Builder().setTitle(name).build();
				} else {
					chngs = new MetadataChangeSet.Builder().setTitle(name).setMimeType(mime).build();
				}
				if (root == null)
					root = Drive.DriveApi.getRootFolder(client);

				DriveFolder.DriveFileResult rslt2 = root
				        .createFile(client, chngs, rslt.getDriveContents())
				        .await(2000, TimeUnit.MILLISECONDS);

				if (rslt2.getStatus().isSuccess()) {
					drvFile = rslt2.getDriveFile();
				}
			}
		} catch (Exception e) {
			exc(e);
			LOG.d("drive create-file", "exception in create file");
		}
		return drvFile;
	}

	private void exc(Exception e) {
		try {
			// Prints the stack trace. The catch keeps that printing from throwing further.
			e.printStackTrace();
		} catch (Exception e1) {
		}
	}

	@SuppressLint("NewApi")
	private void setList() {
		list_upload = new ArrayList<ListItem>();

		MediaMetadataRetriever mmr = new MediaMetadataRetriever();

		for (int i = 0; i < file_name.size(); i++) {
			// Drops the last four characters, the ".amr" that load_files required. For example,
			// "a_b_c.amr" becomes "a_b_c" and then parts ["a","b","c"]. Names with fewer than
			// three parts get no row, so indices in list_upload can differ from those in
			// file_name.
			String name = file_name.get(i).substring(0, file_name.get(i).length() - 4);
			String[] parts = name.split("_");

			if (parts.length > 2) {

				String time;

				// The duration is read a second time after a failure. If that also fails, the
				// fallback is "0000".
				try {
					mmr.setDataSource(file_path.get(i));
					time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				} catch (Exception e) {
					e.printStackTrace();

					try {
						mmr.setDataSource(file_path.get(i));
						time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} catch (Exception e2) {
						e2.printStackTrace();
						time = "0000";
					}
				}

				LOG.d("setlist...dp", "no.=" + parts[0] + " in-out=" + parts[2] + " path=" + file_path.get(i)
				        + " dur=" + parts[1] + time);

				// The constructor gets parts[0], parts[2], the path, parts[1] and the duration, in
				// that order.
				ListItem item = new ListItem(getApplicationContext(), parts[0], parts[2], file_path.get(i), parts[1], time);
				list_upload.add(item);

				LOG.d("OnCreate..Refreshlist 1", i + " add:: " + name + " " + parts.length);
			}
		}

		// One retriever serves every file and is released once, after the loop.
		Utils.release(mmr);
	}

	@SuppressLint("NewApi")
	private void setList2(boolean mState) {
		list_upload.clear();
		array_selected.clear();
		list_upload = new ArrayList<ListItem>();
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();

		for (int i = 0; i < file_name.size(); i++) {
			String name = file_name.get(i).substring(0, file_name.get(i).length() - 4);
			String[] parts = name.split("_");
			if (parts.length > 2) {
				String time;
				try {
					mmr.setDataSource(file_path.get(i));
					time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				} catch (Exception e) {
					e.printStackTrace();

					try {
						mmr.setDataSource(file_path.get(i));
						time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} catch (Exception e2) {
						e2.printStackTrace();
						time = "0000";
					}
				}

				LOG.d("setlist...dp", "no.=" + parts[0] + " in-out=" + parts[2] + " path=" + file_path.get(i)
				        + " dur=" + parts[1] + time);
				ListItem item = new ListItem(getApplicationContext(), parts[0], parts[2], file_path.get(i), parts[1], time);
				item.setSelected(mState);
				if (mState)
					array_selected.add(file_path.get(i));
				list_upload.add(item);

				LOG.d("OnCreate..Refreshlist 1", i + " add:: " + name + " " + parts.length);
			}
		}
		runOnUiThread(new Runnable() {
			public void run() {
				upload.setText("Upload (" + array_selected.size() + ")");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so the select-all icon can be swapped later.
		menu_ = menu;
		getMenuInflater().inflate(R.menu.gdrive_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.item_log_out) {
			// Log out acts only when a client exists. It disconnects, forgets driveConnected and
			// closes the activity.
			if (mGoogleApiClient != null) {
				mGoogleApiClient.disconnect();
				new Prefs(this).remove(Prefs.driveConnected);
				finish();
			}
		} else if (id == R.id.item_select) {
			// Toggles between selecting all and none. menu_.getItem(0) is taken to be the select
			// item whose icon shows the state. As at a row tap, the next upload begins again at
			// the first selected path.
			count = 0;
			if (selectAll) {
				setList(false);
				selectAll = false;
				menu_.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_action_uncheck));
			} else {
				setList(true);
				selectAll = true;
				menu_.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_action_check));
			}
		} else if (id == android.R.id.home) {
			onBackPressed();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Signs out and, on success, revokes access through revoke(), which then finishes the
	 * activity. On failure it finishes and shows a toast.
	 */
	private void signOut() {
		Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
		        new ResultCallback<Status>() {
			        @Override
			        public void onResult(Status status) {
				        if (status.isSuccess()) {
					        revoke();
				        } else {
					        finish();
					        toast(getString(R.string.unable_to_sign_out));
				        }
			        }
		        });
	}

	private void revoke() {
		Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
		        new ResultCallback<Status>() {
			        @Override
			        public void onResult(Status status) {
				        finish();
			        }
		        });
	}

	/**
	 * Only logs the outcome of a Status result.
	 */
	ResultCallback<Status> folderCreatedCallback = new ResultCallback<Status>() {

		@Override
		public void onResult(Status result) {
			if (result.getStatus().isSuccess()) {
				LOG.i(TAG, "upload successfull...");
			} else if (result.getStatus().isInterrupted()) {
				LOG.i(TAG, "Failed to create new file.");
			} else {
				LOG.i(TAG, "leaving fileresult callback");
				return;
			}
		}

	};

	/**
	 * Only logs the outcome of a contents result.
	 */
	ResultCallback<DriveApi.DriveContentsResult> fileCreatedCallback = new ResultCallback<DriveApi.DriveContentsResult>() {

		@Override
		public void onResult(DriveApi.DriveContentsResult result) {
			if (result.getStatus().isSuccess()) {
				LOG.i(TAG, "upload successfull...");
			} else if (result.getStatus().isInterrupted()) {
				LOG.i(TAG, "Failed to create new file.");
			} else {
				LOG.i(TAG, "leaving fileresult callback");
				return;
			}
		}

	};

	/**
	 * Base task that gives each run its own Drive client, connected for the duration of
	 * doInBackground and disconnected afterwards. The client is built without listeners, which are
	 * registered in doInBackground.
	 */
	public abstract class ApiClientAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

		private GoogleApiClient mClient;

		public ApiClientAsyncTask(Context context) {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
			        .addApi(Drive.API)
			        .addScope(Drive.SCOPE_FILE);

			mClient = builder.build();

		}

		@Override
		protected final Result doInBackground(Params... params) {
			// One latch count is released by either the success or the failure callback, so the
			// wait ends on whichever arrives first. There is no timeout, so the worker waits until
			// one arrives.
			final CountDownLatch latch = new CountDownLatch(1);
			mClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
				@Override
				public void onConnectionSuspended(int cause) {

				}

				@Override
				public void onConnected(Bundle connectionHint) {
					latch.countDown();

				}
			});
			mClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
				@Override
				public void onConnectionFailed(ConnectionResult result) {
					latch.countDown();
				}
			});

			mClient.connect();
			try {
				latch.await();
			} catch (InterruptedException e) {
				return null;
			}

			// The latch opens on failure as well, so isConnected separates the two outcomes. A
			// failed connection yields a null result.
			if (!mClient.isConnected()) {
				return null;
			}

			try {
				return doInBackgroundConnected(params);
			} finally {
				// The client is disconnected even if the subclass throws.
				mClient.disconnect();
			}
		}

		protected abstract Result doInBackgroundConnected(Params... args);

		/**
		 * Gets the GoogleApiClient owned by this async task.
		 */
		protected GoogleApiClient getGoogleApiClient() {
			return mClient;
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Uploads one path. Its onPostExecute continues the chain started by up().
	 */
	public class CreateFileAsyncTask extends ApiClientAsyncTask<ArrayList<String>, Void, Metadata> {
		String path, prefix = "++ ";

		public CreateFileAsyncTask(Context context, String path) {
			super(context);
			this.path = path;
		}

		@Override
		protected Metadata doInBackgroundConnected(ArrayList<String>... args) {

			runOnUiThread(new Runnable() {
				public void run() {
					// The message shows the path and the position in the run. For example, with
					// count 0 and three paths selected it reads "1\3", since the Java "\\" is a
					// single backslash.
					dialog.setMessage("name: " + path + " \n \n " + (count + 1) + "\\" + array_selected.size());
				}
			});

			DriveResource.MetadataResult metadataResult = null;

			// An empty path skips the upload and yields a null result.
			if(path.length() > 0)
				metadataResult = saveFileDrive(path);

			return metadataResult == null ? null : metadataResult.getMetadata();
		}

		/**
		 * Copies the file into new Drive contents, ensures the upload folder exists, creates the
		 * file there and reads back its metadata. Each failed step returns null.
		 */
		private DriveResource.MetadataResult saveFileDrive(String pathFile) {
			DriveApi.DriveContentsResult driveContentsResult = Drive.DriveApi
			        .newDriveContents(getGoogleApiClient())
			        .await(2000, TimeUnit.MILLISECONDS);
			if (!driveContentsResult.getStatus().isSuccess()) {
				return null;
			}
			File file = new File(pathFile);
			DriveContents originalContents = driveContentsResult.getDriveContents();
			OutputStream os = originalContents.getOutputStream();
			InputStream dbInputStream = null;
			try {
				LOG.d(TAG, "writing file");
				dbInputStream = new FileInputStream(file);
				int length;
				byte[] buf = new byte[1024];
				int counter = 0;

				// The loop copies 1024-byte blocks until read returns -1 at end of file.
				while ((length = dbInputStream.read(buf)) > 0) {
					counter++;
					os.write(buf, 0, length);
				}
				dbInputStream.close();
				os.flush();
				os.close();


			} catch (IOException e) {
				e.printStackTrace();
				LOG.d(TAG, "writing file EXCEPTION");
				// After an I/O error both streams are closed, and errors while closing are
				// ignored.
				try {
					if (dbInputStream != null)
						dbInputStream.close();
					os.close();
				} catch (IOException e2) {
				}
				return null;
			}
			LOG.d(TAG, "uploading file");
			MetadataChangeSet originalMetadata = new MetadataChangeSet.Builder()
			        .setTitle(file.getName())
			        .setMimeType(mimeAudio)
			        .build();

			// Files always go into a folder named by folderName directly under the Drive root,
			// found or created on each upload with this task's connected client. Without that
			// folder the upload fails.
			DriveFolder fldr = Drive.DriveApi.getRootFolder(getGoogleApiClient());
			DriveFolder myFolder = getOrCreateFolder(getGoogleApiClient(), fldr, folderName, mimeFolder);
			if (myFolder == null) {
				return null;
			}

			try {
				findFirstFolder(getGoogleApiClient(), myFolder, file.getName(), mimeAudio);
			} catch (Exception e) {
				exc(e);
				LOG.d("check", "Exception in .. " + file.getName());
			}

			// This await has no timeout, unlike the earlier Drive calls, so the worker blocks
			// until Drive answers.
			DriveFolder.DriveFileResult fileResult = myFolder
			        .createFile(getGoogleApiClient(), originalMetadata, originalContents)
			        .await();

			if (!fileResult.getStatus().isSuccess()) {
				return null;
			}
			// The new file's metadata is fetched. A non-null return tells onPostExecute the upload
			// worked.
			DriveResource.MetadataResult metadataResult = fileResult.getDriveFile()
			        .getMetadata(getGoogleApiClient())
			        .await();
			if (!metadataResult.getStatus().isSuccess()) {
				return null;
			}
			LOG.d(TAG, "uploading file finished");
			return metadataResult;
		}

		@Override
		protected void onPostExecute(Metadata result) {
			super.onPostExecute(result);
			// On failure count is left unchanged and up() is not called, so no further file starts
			// in this run. On success count moves to the next path.
			if (result == null) {
				toast(R.string.error_while_uploading);
			} else {
				count++;
				up();
			}
		}
	}



	/**
	 * Rebuilds all rows with every row selected or cleared, showing a HUD while updateList runs on
	 * a worker thread.
	 */
	private void setList(final boolean value) {
		new AsyncTask<String, Integer, String>() {
			KProgressHUD dialog;

			@Override
			protected void onPreExecute() {
				dialog = KProgressHUD.get(DriveActivity.this);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... strings) {
				updateList(value);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (dialog != null)
					dialog.dismiss();

				UploadAdapter uploadAdapter = new UploadAdapter(DriveActivity.this, list_upload);

				// setAbsListView is given the list before it is set as the adapter, so the wrapper
				// has the list view for its row animations.
				SwingBottomInAnimationAdapter vaa = new SwingBottomInAnimationAdapter(uploadAdapter);
				vaa.setAbsListView(list);
				list.setAdapter(vaa);
			}

		}.execute("");
	}

	@SuppressLint("NewApi")
	private void updateList(boolean mState) {

		// The shown adapter still holds the old list, so it is replaced, not cleared, here off
		// the UI thread.
		array_selected.clear();

		list_upload = new ArrayList<ListItem>();

		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		for (int i = 0; i < file_name.size(); i++) {
			// Same name split and three-part rule as in setList.
			String name = file_name.get(i).substring(0, file_name.get(i).length() - 4);
			String[] parts = name.split("_");

			if (parts.length > 2) {
				String time;
				try {
					mmr.setDataSource(file_path.get(i));
					time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				} catch (Exception e) {
					e.printStackTrace();

					try {
						mmr.setDataSource(file_path.get(i));
						time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} catch (Exception e2) {
						e2.printStackTrace();
						time = "0000";
					}
				}

				LOG.d("setlist...dp", "no.=" + parts[0] + " in-out=" + parts[2] + " path=" + file_path.get(i)
				        + " dur=" + parts[1] + time);

				ListItem item = new ListItem(getApplicationContext(), parts[0], parts[2], file_path.get(i), parts[1],
				        time);
				// Each row and array_selected get the same state, so the button count matches the
				// checked rows.
				item.setSelected(mState);

				if (mState)
					array_selected.add(file_path.get(i));

				list_upload.add(item);

				LOG.d("OnCreate..Refreshlist 1", i + " add:: " + name + " " + parts.length);
			}
		}

		Utils.release(mmr);

		// The button text must be set on the UI thread, because this method runs on the task's
		// worker thread.
		runOnUiThread(new Runnable() {
			public void run() {
				upload.setText("Upload (" + array_selected.size() + ")");
			}
		});

	}


}
