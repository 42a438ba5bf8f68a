/*
 * Drives the recordings screen using files on disk and the Phone provider declared below. setUp
 * points the recordings folder at test storage, grants the app's permissions, registers Phone as
 * both the call log and the contacts provider, and writes five recordings, three of them with a
 * duration the metadata retriever will report. open() builds TabsActivity and waits while its list
 * loads on background threads. rows() renders each row as "name duration mark", so a whole list
 * compares in one assertion. From the list, the tests go on to the player, DetailActivity's
 * actions, CallHistory and Blocklist, using AppSteps to follow started activities and taps.
 */
package com.tornero.call.recorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tornero.Misc;
import com.tornero.call.model.Details;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static com.tornero.call.recorder.AppSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

/**
 * The recordings list, the player, the details actions, a number's call history and the block
 * list, with the call log and contacts as the phone holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

	/**
	 * Expected rows for the three recordings that have durations: 222 incoming at 90 s, 333
	 * outgoing at 5 s, and 111 incoming at 30 s shown under its contact name Alice; the mark is
	 * the drawable's resource name as spelt in the app.
	 */
	static final String C = "222 1:30 recive", B = "333 0:05 outgoing", A = "Alice 0:30 recive";
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * newest is 222, the newest recording among the listed rows, and outgoing is 333, the only
	 * outgoing recording set up here.
	 */
	File newest, outgoing;

	@Before
	public void setUp() throws Exception {
		freshRecordingsFolder();
		// Clears the contact cursors an earlier test left, so the closed-cursor check sees only
		// this test's lookups.
		Phone.lookups.clear();
		shadowOf(app).grantPermissions(Base.PERMISSIONS);
		// Phone answers both authorities, so the app's call-log and contact queries reach the same
		// provider.
		Robolectric.setupContentProvider(Phone.class, "call_log");
		Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
		record("111_010120-100000_1.amr", "30000");
		outgoing = record("333_020120-100000_2.amr", "5000");
		newest = record("222_030120-100000_1.amr", "90000");
		// 444 is smaller than the others and 555 has no direction suffix; neither appears in any
		// expected row list.
		recording("444_040120-100000_1.amr", 2000);
		recording("555_050120-100000.amr", 3000);
	}

	@Test
	public void listShowsRecordingsNewestFirstWithNameDirectionAndDuration() throws Exception {
		// 666 makes the metadata retriever throw and 888 has no duration; both are still listed
		// with 0:00, and 777, whose name has no timestamp, comes last.
		File broken = recording("666_010119-100000_2.amr", 3000);
		ShadowMediaMetadataRetriever.addException(toDataSource(broken.getPath()), new IllegalArgumentException());
		recording("888_020119-100000_2.amr", 3000);
		record("777_note_2.amr", "1000");
		// Rows are read from position 1 on; the newest listed file, 222, sits there and is the one
		// tapped in the player test.
		assertEquals(Arrays.asList(C, B, A, "888 0:00 outgoing", "666 0:00 outgoing", "777 0:01 outgoing"),
				rows(list(open()), 1));
	}

	@Test
	public void sortAndFilterFromTheMenuAndSortIsRemembered() throws Exception {
		TabsActivity tabs = open();
		// Sorting by number gives 333, 222 and then 111 shown as Alice; sorting by duration puts
		// the longest first: 90 s, 30 s, 5 s.
		menu(tabs, R.id.action_sortby, "Number/Name", B, C, A);
		menu(tabs, R.id.action_sortby, "Duration/Size", C, A, B);
		// The duration choice is stored as sortbyKey 2, and a screen opened again keeps that
		// order.
		assertEquals(2, app.getSharedPreferences("MyPrefs", 0).getInt("sortbyKey", 0));
		tabs = open();
		assertEquals(Arrays.asList(C, A, B), rows(list(tabs), 1));
		// The filters follow the direction digit: incoming keeps 222 and 111, and outgoing keeps
		// only 333.
		menu(tabs, R.id.action_filterby, "Incoming", C, A);
		menu(tabs, R.id.action_filterby, "Outgoing", B);
	}

	@Test
	public void tapPlaysTheRecording() throws Exception {
		// Gives the player a 90 s duration for this file so it can prepare and start.
		ShadowMediaPlayer.addMediaInfo(toDataSource(newest.getPath()), new ShadowMediaPlayer.MediaInfo(90000, 0));
		ListView list = list(open());
		list.performItemClick(null, 1, 0);
		idle();
		assertTrue(next(PlayerActivity.class).player.isPlaying());
	}

	@Test
	public void deleteFromDetailsRemovesTheFileAndReloadsTheList() throws Exception {
		TabsActivity tabs = open();
		// Long-pressing position 2 opens the details of 333, started for a result.
		DetailActivity details = details(tabs, 2);
		ShadowActivity.IntentForResult sent = shadowOf(tabs).getNextStartedActivityForResult();
		// Only the low 16 bits are compared; the support library uses the bits above them when a
		// fragment starts an activity.
		assertEquals(111, sent.requestCode & 0xffff);
		action(details, "Delete");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(outgoing.exists());
		assertTrue(details.isFinishing());
		// Hands DetailActivity's result back to the list screen, which reloads in the background,
		// so the test waits for a list without 333.
		shadowOf(tabs).receiveResult(sent.intent, shadowOf(details).getResultCode(), null);
		waitFor(() -> rows(list(tabs), 1).equals(Arrays.asList(C, A)));
	}

	@Test
	public void doNotRecordBlocksLaterCallsAndBlocklistUnblocks() throws Exception {
		TabsActivity tabs = open();
		// Position 3 is 111; "Do not record" adds it to the block-list database.
		action(details(tabs, 3), "Do not record");
		assertTrue(new Database(app).isExist("111"));
		// A call from 111 starts no service, while a call from 222 still starts CallService.
		call("111");
		assertNull(shadowOf(app).getNextStartedService());
		call("222");
		assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		new Database(app).add("999");
		// Taps the view of the third entry in TabsActivity's list field, then the block-list
		// button, and follows Blocklist.
		tap(tabs.list.get(2).getView());
		tap(tabs.findViewById(R.id.btn_blacklist));
		ListView blocked = next(Blocklist.class).findViewById(R.id.listViewBlacklist);
		// Each row shows a name and a number: 111 resolves to Alice, and 999 has no contact, so
		// its number fills both.
		assertEquals(Arrays.asList("Alice 111", "999 999"), blocked(blocked));
		// Renders row 0 and taps its ripple to unblock 111, then confirms in the dialog.
		tap(blocked.getAdapter().getView(0, null, blocked).findViewById(R.id.list_item_ripple_b));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("999 999"), blocked(blocked));
		assertFalse(new Database(app).isExist("111"));
	}

	@Test
	public void callHistoryListsThatNumbersCallsNewestFirst() throws Exception {
		action(details(open(), 3), "Call History");
		// A first start: the call log is read once the user allows it.
		shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
		ActivityController<CallHistory> screen = Robolectric.buildActivity(CallHistory.class,
				shadowOf(app).getNextStartedActivity()).setup();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
		// An all-zero results array grants every requested permission, since PERMISSION_GRANTED is
		// 0.
		screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[asked.requestedPermissions.length]);
		// The calls of 111, newest first: missed (0 s), outgoing (5 s), incoming (65 s, shown as
		// 1:05).
		List<String> calls = Arrays.asList("Alice 111 0:00 miss", "Alice 111 0:05 outgoing", "Alice 111 1:05 recive");
		assertEquals(calls, history(screen.get()));
		// The missed and outgoing calls share one day's header; the incoming call is under an
		// earlier one.
		assertEquals(Arrays.asList(true, false),
				sameHeader((StickyListHeadersListView) screen.get().findViewById(R.id.listStickyHistory)));
		// Turned, and when the call log changes: the same calls, once each.
		Cursor first = Phone.calls;
		// The first call-log cursor is kept before the screen is recreated, which must show the
		// same three calls.
		assertEquals(calls, history(screen.recreate().get()));
		// Phone registered this URI on its cursors, so the change makes the screen query again;
		// the old cursor must be closed and no call listed twice.
		app.getContentResolver().notifyChange(Calls.CONTENT_URI, null);
		waitFor(first::isClosed);
		assertEquals(calls, history(screen.get()));
		// Every contact lookup cursor handed out must have been closed by the app.
		for (Cursor lookup : Phone.lookups)
			assertTrue(lookup.isClosed());
	}

	@Test
	public void rowsShareAHeaderOnlyWithRowsOfTheSameDate() throws Exception {
		// One recording on a later day and two on the same earlier day: newest first, the second
		// and third rows share a header, and the fourth (222) starts another.
		record("777_210326-090000_1.amr", "1000");
		record("888_120326-181500_1.amr", "1000");
		record("999_120326-090000_2.amr", "1000");
		List<Boolean> same = sameHeader((StickyListHeadersListView) open().findViewById(R.id.listSticky));
		assertEquals(Arrays.asList(false, true, false), same.subList(0, 3));
	}

	@Test
	public void recordingsInSubfoldersJoinTheOthers() throws Exception {
		// Recordings in subfolders of the recordings folder join the list, ordered by timestamp
		// together with those at the top level.
		new File(Misc.dirShow, "2024").mkdir();
		new File(Misc.dirShow, "2025").mkdir();
		record("2024/777_040124-100000_1.amr", "10000");
		record("2025/888_050125-100000_2.amr", "10000");
		assertEquals(Arrays.asList("888 0:10 outgoing", "777 0:10 recive", C, B, A), rows(list(open()), 1));
	}

	private static List<String> history(CallHistory history) throws Exception {
		ListView list = ((StickyListHeadersListView) history.findViewById(R.id.listStickyHistory)).getWrappedList();
		// CallHistory loads in the background; the test waits for an adapter with rows, and reads
		// them from position 0, unlike the recordings list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return rows(list, 0);
	}

	private File record(String name, String duration) throws Exception {
		File file = recording(name, 3000);
		// The duration is given in milliseconds; for example, 30000 shows as 0:30.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_DURATION, duration);
		return file;
	}

	private TabsActivity open() throws Exception {
		TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
		// The list view and its adapter appear only after loading, so the test waits for both.
		waitFor(() -> tabs.findViewById(R.id.listSticky) != null && list(tabs).getAdapter() != null);
		return tabs;
	}

	private static ListView list(Activity a) {
		return ((StickyListHeadersListView) a.findViewById(R.id.listSticky)).getWrappedList();
	}

	/** Picks the option in the menu's dialog and waits for the rows. */
	private void menu(TabsActivity tabs, int item, String option, String... expected) throws Exception {
		// The menu item opens a dialog of options; the one whose text equals option is clicked.
		shadowOf(tabs).clickMenuItem(item);
		idle();
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < choices.getAdapter().getCount(); i++)
			if (option.equals(choices.getAdapter().getItem(i).toString()))
				choices.performItemClick(null, i, i);
		// Touching the list for 300 ms lays its rows out again while the reload may still be
		// pending, before the test waits for the expected order.
		touchFor(list(tabs), 300);
		waitFor(() -> rows(list(tabs), 1).equals(Arrays.asList(expected)));
	}

	private DetailActivity details(TabsActivity tabs, int position) {
		ListView list = list(tabs);
		// Calls the long-click listener directly with a null view; the position alone chooses the
		// recording.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		idle();
		return next(DetailActivity.class);
	}

	private static void action(DetailActivity details, String name) {
		// Finds the action by its label and clicks it at its index, passing its id.
		for (Details item : details.items)
			if (item.getName().equals(name))
				details.listView.performItemClick(null, details.items.indexOf(item), item.getId());
		idle();
	}

	/** A call from the number as the phone announces it: ringing, answered, ended. */
	private void call(String number) {
		// All three states carry the number, and idle() delivers each one before the next is sent.
		for (String state : new String[] { TelephonyManager.EXTRA_STATE_RINGING,
				TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE }) {
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra(TelephonyManager.EXTRA_STATE, state)
					.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
			idle();
		}
	}

	/** Name, duration and direction mark of each row from the given position. */
	private static List<String> rows(ListView list, int from) {
		List<String> rows = new ArrayList<>();
		for (int i = from; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for every index.
			View row = list.getAdapter().getView(i, null, list);
			// The direction mark is the drawable set as the background of tv_in_out; its resource
			// entry name, such as recive, outgoing or miss, goes into the row text.
			int mark = shadowOf(row.findViewById(R.id.tv_in_out).getBackground()).getCreatedFromResId();
			rows.add(text(row, R.id.tv_name) + " " + text(row, R.id.tv_dur) + " "
					+ list.getResources().getResourceEntryName(mark));
		}
		return rows;
	}

	/** For each row after the first, whether it stands under the header of the row before it. */
	private static List<Boolean> sameHeader(StickyListHeadersListView list) {
		List<Boolean> same = new ArrayList<>();
		// Two rows share a header when their header ids are equal; the first row has nothing
		// before it, so n rows give n−1 values.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			same.add(list.getAdapter().getHeaderId(i) == list.getAdapter().getHeaderId(i - 1));
		return same;
	}

	private static List<String> blocked(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.textView1_name_b) + " " + text(row, R.id.textView3_in_out_b));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The phone's call log (111 on 12/03/2026 and twice on 21/03/2026, 222 once), read only with
	 * READ_CALL_LOG, and contacts (111 is Alice). It keeps the cursors it hands out.
	 */
	public static class Phone extends ContentProvider {
		static Cursor calls;
		static final List<Cursor> lookups = new ArrayList<>();

		/**
		 * Each row holds a number, a call type, a time in epoch milliseconds and a duration in
		 * seconds: 111 incoming 65 s, outgoing 5 s and missed; 222 incoming 30 s.
		 */
		static final Object[][] CALLS = { { "111", Calls.INCOMING_TYPE, "1773316800000", "65" },
				{ "222", Calls.INCOMING_TYPE, "1773500000000", "30" },
				{ "111", Calls.OUTGOING_TYPE, "1774087200000", "5" },
				{ "111", Calls.MISSED_TYPE, "1774101600000", "0" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if ("call_log".equals(uri.getAuthority())) {
				// Without READ_CALL_LOG the query throws.
				if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)
					throw new SecurityException("READ_CALL_LOG");
				MatrixCursor calls = new MatrixCursor(new String[] { Calls.NUMBER, Calls.TYPE, Calls.DATE, Calls.DURATION });
				// The selection number=? keeps only the rows for args[0]; any other selection
				// returns all four calls.
				for (Object[] call : CALLS)
					if (!"number=?".equals(selection) || call[0].equals(args[0]))
						calls.addRow(call);
				// Registering the URI lets a notifyChange on the call log reach this cursor's
				// observers.
				calls.setNotificationUri(getContext().getContentResolver(), uri);
				// The last call-log cursor is kept in calls so the test can check later that it
				// was closed.
				return Phone.calls = calls;
			}
			MatrixCursor contacts = new MatrixCursor(
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID });
			// Only the lookup path for 111 finds a contact, Alice; any other number gets an empty
			// cursor.
			if (uri.getPath().equals("/phone_lookup/111"))
				contacts.addRow(new Object[] { "Alice", 7 });
			// Every contact cursor is recorded so the tests can check that each one was closed.
			lookups.add(contacts);
			return contacts;
		}

		/**
		 * The remaining overrides only complete ContentProvider: no type, no inserts, and nothing
		 * deleted or updated.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
