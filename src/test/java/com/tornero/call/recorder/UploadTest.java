/*
 * Exercises the sync section of the main screen and the Google Drive and Dropbox upload screens as
 * a user would, on a simulated Wi-Fi connection. setUp points each service at its own temporary
 * folder through system properties, and the tests compare uploaded files there byte for byte with
 * the recordings. Uploads run off the main thread, so the tests wait on toasts and button state
 * with waitFor(). The shared helpers pick rows, upload again into an emptied folder and select
 * all. The properties are cleared after each test.
 */
package com.tornero.call.recorder;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tornero.call.model.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.tornero.call.recorder.AppSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sync screen, Google Drive and Dropbox uploads, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File drive, dropbox;
	Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		drive = tmp.newFolder("drive");
		dropbox = tmp.newFolder("dropbox");
		// DropboxAPI writes uploads under dropbox.root; the Drive test reads its uploads back from
		// the drive folder set here the same way.
		System.setProperty("drive.root", drive.getPath());
		System.setProperty("dropbox.root", dropbox.getPath());
		freshRecordingsFolder();
		// A phone on Wi-Fi that has no mobile radio.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// With no mobile entry and an active Wi-Fi network, the screens see the phone as online
		// over Wi-Fi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		System.clearProperty("drive.root");
		System.clearProperty("dropbox.root");
	}

	@Test
	public void syncTilesOpenUploadScreensOnlyOnlineAndShowConnected() {
		TabsActivity tabs = sync();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, both tiles only show the unable-to-connect toast and start
		// nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int tile : new int[] { R.id.ripple_google_connect, R.id.ripple_dropbox_connect }) {
			tap(tabs.findViewById(tile));
			assertEquals(app.getString(R.string.unable_to_connect), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		assertNotEquals("Connected", text(tabs, R.id.g_connected));
		assertNotEquals("Connected", text(tabs, R.id.d_connected));

		shadowOf(cm).setActiveNetworkInfo(online);
		tap(tabs.findViewById(R.id.ripple_google_connect));
		next(DriveActivity.class);
		tap(tabs.findViewById(R.id.ripple_dropbox_connect));
		next(DropboxActivity.class);
		// Leaving the sync section and coming back rebuilds it, so it shows "Connected" for
		// services opened while online.
		section(tabs, 0);
		section(tabs, 1);
		assertEquals("Connected", text(tabs, R.id.g_connected));
		assertEquals("Connected", text(tabs, R.id.d_connected));
	}

	@Test
	public void drivePicksAndUploadsRecordingsIntoMyRecordings() throws Exception {
		List<File> files = recordings();
		tap(sync().findViewById(R.id.ripple_google_connect));
		final DriveActivity activity = next(DriveActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.listView_drive);
		final Button upload = (Button) activity.findViewById(R.id.button1_upload_drive);
		// The list is filled in the background; the upload button is enabled once loading ends.
		waitFor(() -> upload.isEnabled() && list.getAdapter() != null);
		// Three rows, not four: the short recording from recordings() is left out.
		assertEquals(3, list.getAdapter().getCount());

		tap(upload);
		assertEquals(app.getString(R.string.please_select_files_first), ShadowToast.getTextOfLatestToast());

		List<File> picked = pick(list, 0, 2);
		// The button label counts the picked rows.
		assertEquals("Upload (2)", upload.getText().toString());
		// A file, not a folder, stands where MyRecordings goes: the upload fails and says so.
		File folder = new File(drive, "MyRecordings");
		// A plain file at MyRecordings blocks creating the folder, giving the error toast;
		// deleting it lets the next upload succeed.
		assertTrue(folder.createNewFile());
		tap(upload);
		waitFor(() -> app.getString(R.string.error_while_uploading).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(folder.delete());
		tap(upload);
		waitFor(() -> app.getString(R.string.uppload_success).equals(ShadowToast.getTextOfLatestToast()));
		for (File f : files)
			if (picked.contains(f))
				assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(folder, f.getName()).toPath()));
			else
				assertFalse(new File(folder, f.getName()).exists());

		selectAllAndUploadAgain(activity, activity.menu_.findItem(R.id.item_select), upload, list, folder, picked, files,
				app.getString(R.string.uppload_success));
	}

	@Test
	public void dropboxLinksUploadsWithProgressAndLogsOut() throws Exception {
		List<File> files = recordings();
		tap(sync().findViewById(R.id.ripple_dropbox_connect));
		// Built from the intent the tile started, so the screen gets the same extras it would get
		// on the phone.
		ActivityController<DropboxActivity> screen = Robolectric.buildActivity(DropboxActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		DropboxActivity activity = screen.get();
		// The screen links the account on start and stores an access key.
		assertNotNull(app.getSharedPreferences("dropboxprefs", 0).getString("ACCESS_KEY", null));
		ListView list = (ListView) activity.findViewById(R.id.listView_dropbox);
		Button upload = (Button) activity.findViewById(R.id.button1_upload_db);
		assertTrue(upload.isEnabled());

		List<File> picked = pick(list, 1, 2);
		upload.performClick();
		final List<String> messages = new ArrayList<String>();
		((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) {
				messages.add(s.toString());
			}
		});
		waitFor(() -> "Files successfully uploaded".equals(ShadowToast.getTextOfLatestToast()));
		long kb = picked.get(0).length() / 1024;
		// The first text gives the first picked file's name, "1\2" for file one of two, and sizes
		// in whole kilobytes by integer division: 4000 bytes would read "3KB\3KB".
		assertEquals("Name:\n" + picked.get(0).getName() + " \n \n 1\\2\n" + kb + "KB\\" + kb + "KB", messages.get(0));
		for (File f : files)
			if (picked.contains(f))
				assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(dropbox, "Recordings/" + f.getName()).toPath()));
			else
				assertFalse(new File(dropbox, "Recordings/" + f.getName()).exists());
		selectAllAndUploadAgain(activity, activity.menu_.findItem(R.id.item_select), upload, list,
				new File(dropbox, "Recordings"), picked, files, "Files successfully uploaded");

		// The user leaves the linked screen and comes back, twice: it stays.
		for (int i = 0; i < 2; i++)
			screen.pause().stop().restart().start().resume();
		assertFalse(activity.isFinishing());
		// Logging out unlinks the session, clears the Dropbox preferences, removes dropbox_cnt and
		// closes the screen.
		activity.onOptionsItemSelected(activity.menu_.findItem(R.id.item_log_in));
		assertFalse(activity.dropbox.getSession().isLinked());
		assertTrue(app.getSharedPreferences("dropboxprefs", 0).getAll().isEmpty());
		assertFalse(app.getSharedPreferences("MyPrefs", 0).contains("dropbox_cnt"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dropboxUploadIsEnabledAgainAfterCancel() throws Exception {
		recordings();
		tap(sync().findViewById(R.id.ripple_dropbox_connect));
		DropboxActivity activity = next(DropboxActivity.class);
		Button upload = (Button) activity.findViewById(R.id.button1_upload_db);
		pick((ListView) activity.findViewById(R.id.listView_dropbox), 0);
		final CountDownLatch writing = new CountDownLatch(1), canceled = new CountDownLatch(1);
		SecurityManager before = System.getSecurityManager();
		// Holds the upload at its first write, with the request made, until Cancel is tapped.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {}
			public void checkPermission(Permission perm, Object context) {}
			public void checkWrite(String file) {
				// UploadRequest.upload() opens a hidden ".part" file before copying, so this fires
				// once the upload has really begun.
				if (file.endsWith(".part")) {
					writing.countDown();
					try {
						// The upload thread stays here until the test taps Cancel, at most 15
						// seconds.
						canceled.await(15, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		try {
			upload.performClick();
			assertTrue(writing.await(15, TimeUnit.SECONDS));
			// The button stays disabled while an upload runs.
			assertFalse(upload.isEnabled());
			((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			// Only after Cancel is tapped does the upload continue. If the request was aborted,
			// its copy loop throws DropboxPartialFileException before reading.
			canceled.countDown();
			waitFor(() -> "Upload canceled".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally so a failed wait cannot leave the manager installed for later
			// tests.
			System.setSecurityManager(before);
		}
		// After the cancel, the button is usable again.
		assertTrue(upload.isEnabled());
	}

	/**
	 * After an earlier upload, Upload again sends the same picks, and select all (the list touched
	 * while it is rebuilt), then Upload, sends every recording, each time to the emptied folder.
	 */
	private void selectAllAndUploadAgain(Activity activity, MenuItem select, Button upload, ListView list, File folder,
			List<File> picked, List<File> files, String done) throws Exception {
		uploadAgain(upload, folder, picked, done);
		activity.onOptionsItemSelected(select);
		// The list is touched for 300 while select all rebuilds it, then the label must reach
		// "Upload (3)".
		touchFor(list, 300);
		waitFor(() -> "Upload (3)".equals(upload.getText().toString()));
		uploadAgain(upload, folder, files, done);
	}

	private void uploadAgain(Button upload, File folder, List<File> files, String done) throws Exception {
		// Emptying the folder first means each file found afterwards came from this upload.
		for (File f : folder.listFiles())
			f.delete();
		// Without the reset, the toast from the earlier upload would satisfy the wait at once.
		ShadowToast.reset();
		upload.performClick();
		waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		for (File f : files)
			assertTrue(f.getName(), new File(folder, f.getName()).exists());
	}

	/** Main screen with the drawer's Sync section shown. */
	private TabsActivity sync() {
		// Permissions are granted before the screen is built so it opens without asking.
		shadowOf(app).grantPermissions(Base.PERMISSIONS);
		TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
		idle();
		section(tabs, 1);
		return tabs;
	}

	private void section(TabsActivity tabs, int position) {
		tap(((ViewGroup) tabs.findViewById(R.id.sections)).getChildAt(position));
	}

	private String text(TabsActivity tabs, int id) {
		return ((TextView) tabs.findViewById(id)).getText().toString();
	}

	/** Three recordings (with the duration the phone reads from them) and a too short one, which no list shows. */
	private List<File> recordings() throws Exception {
		// This recording is too short to be listed; the other three get a 5000 duration so the
		// screens can read one.
		recording("555_010124-101500_1.amr", 100);
		List<File> files = new ArrayList<File>();
		for (String name : new String[] { "5551234_010124-101500_1", "5559876_020124-111500_2", "5550000_030124-121500_1" }) {
			File f = recording(name + ".amr", 3000 + 1000 * files.size());
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
			files.add(f);
		}
		return files;
	}

	/** Taps the rows; returns their recordings in tap order. */
	private List<File> pick(ListView list, int... rows) {
		List<File> picked = new ArrayList<File>();
		for (int row : rows) {
			// A row view is made for the click, as a real tap would pass one.
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			picked.add(new File(((ListItem) list.getAdapter().getItem(row)).getPath()));
		}
		// Lets the screens handle the clicks, such as the label update, before the caller checks
		// them.
		idle();
		return picked;
	}
}
