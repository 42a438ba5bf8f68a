/*
 * Checks call recording from the broadcasts the phone sends through to what CallService leaves
 * behind. Each test writes settings into the MyPrefs preferences, sends phone-state or
 * outgoing-call broadcasts, and then follows the service start the app requested, creating
 * CallService itself as the system would. The recorder that CallService keeps in a static field is
 * read by reflection to check its source, format, encoder, state and output path. endCall finishes
 * the call and destroys the service. Finally the notification manager shows whether the app
 * announced the new recording.
 */
package com.tornero.call.recorder;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;

import com.tornero.Misc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static com.tornero.call.recorder.AppSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone calls, as the phone's broadcasts report them, are recorded by CallService. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppSteps.freshRecordingsFolder();
	}

	@Test
	public void incomingCallIsRecordedWithTheChosenSettingsAndNotified() throws Exception {
		// The assertions below show how preference indexes map to recorder settings: source 2 is
		// VOICE_CALL, format 4 is AAC_ADTS and quality 1 is the AMR_WB encoder.
		prefs().putInt("sourceKey", 2).putInt("formatKey", 4).putInt("qualityKey", 1)
				.putBoolean("notification", true).commit();
		// Android 9+ sends each state twice, once without the number.
		phone(EXTRA_STATE_RINGING, null);
		phone(EXTRA_STATE_RINGING, "5551234");
		phone(EXTRA_STATE_OFFHOOK, null);
		phone(EXTRA_STATE_OFFHOOK, "5551234");
		ServiceController<CallService> service = startedService();
		// Four broadcasts for one call must still start the service only once.
		assertNull("one call, one recording", shadowOf(app).getNextStartedService());
		// The type 1 in the file name marks an incoming call.
		ShadowMediaRecorder recorder = recording("5551234", "1", MediaRecorder.AudioSource.VOICE_CALL,
				MediaRecorder.OutputFormat.AAC_ADTS, MediaRecorder.AudioEncoder.AMR_WB);

		endCall(service);
		// After the call, the recorder has been released, and because notifications are on, one is
		// posted.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals("New Call Record",
				shadowOf(shadowOf(notifications()).getNotification(0)).getContentTitle());
	}

	@Test
	public void outgoingCallIsRecordedUntilItEnds() throws Exception {
		// Here source 4 is VOICE_DOWNLINK, format 3 is MPEG_4 and quality 3 is AAC; notifications
		// keep their default, which the final check shows is off.
		prefs().putInt("sourceKey", 4).putInt("formatKey", 3).putInt("qualityKey", 3).commit();
		// The outgoing number arrives only in this ordered broadcast, and the off-hook state after
		// it carries none; the file is still named after 5559876, with type 2.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"), null);
		idle();
		phone(EXTRA_STATE_OFFHOOK, null);
		ServiceController<CallService> service = startedService();
		ShadowMediaRecorder recorder = recording("5559876", "2", MediaRecorder.AudioSource.VOICE_DOWNLINK,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.AAC);

		// Recording is switched off during the call: this call's recording still ends properly.
		prefs().putBoolean("serviceKey", false).commit();
		// Even with recording now off, the call that is already running must stop and release its
		// recorder.
		endCall(service);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue("notifications are off", shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void blockedNumbersAndRecordingOffRecordNothing() throws Exception {
		// Puts 5550000 on the block list before its call rings.
		Database db = new Database(app);
		db.add("5550000");
		db.close();
		phone(EXTRA_STATE_RINGING, "5550000");
		phone(EXTRA_STATE_OFFHOOK, "5550000");
		assertNull("blocked number", shadowOf(app).getNextStartedService());
		// Ends the blocked call so the next call starts from the idle state.
		phone(EXTRA_STATE_IDLE, null);

		prefs().putBoolean("serviceKey", false).putBoolean("notification", true).commit();
		phone(EXTRA_STATE_RINGING, "5551111");
		phone(EXTRA_STATE_OFFHOOK, "5551111");
		// With recording switched off, the service still starts, but it holds no recorder and
		// posts no notification, even though notifications are on.
		ServiceController<CallService> service = startedService();
		assertNull("recording is off", recorder());
		endCall(service);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		// The system starts the service again in a new process, where no call named its file.
		prefs().putBoolean("serviceKey", true).commit();
		// Clears the file name a call would have set, then creates the service directly, with no
		// broadcast.
		CallService.setName(null);
		Robolectric.buildService(CallService.class).create();
		assertNull("no file name", recorder());
	}

	private android.content.SharedPreferences.Editor prefs() {
		// The same preferences file the app reads; each test commits before sending broadcasts so
		// the receiver sees the values.
		return app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The phone-state broadcast as the phone sends it. */
	private void phone(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state);
		// The incoming number is added only when one is given, matching broadcasts that arrive
		// without it.
		if (number != null)
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		// idle() delivers the broadcast to the receiver before the test goes on.
		app.sendBroadcast(intent);
		idle();
	}

	/** The system creates the service the app started. */
	private ServiceController<CallService> startedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", intent);
		assertEquals(CallService.class.getName(), intent.getComponent().getClassName());
		// Only onCreate runs here, so the recording checked right after must have started while
		// the service was being created.
		return Robolectric.buildService(CallService.class, intent).create();
	}

	/** The call ends: the app stops the service and the system destroys it. */
	private void endCall(ServiceController<CallService> service) {
		// The idle state makes the app stop CallService; destroy() then plays the system's part.
		phone(EXTRA_STATE_IDLE, null);
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertNotNull("service not stopped", stopped);
		assertEquals(CallService.class.getName(), stopped.getComponent().getClassName());
		service.destroy();
		idle();
	}

	private ShadowMediaRecorder recording(String number, String type, int source, int format, int encoder)
			throws Exception {
		ShadowMediaRecorder recorder = shadowOf(recorder());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(source, recorder.getAudioSource());
		assertEquals(format, recorder.getOutputFormat());
		assertEquals(encoder, recorder.getAudioEncoder());
		// Expected path: the recordings folder, the number, a ddMMyy-HHmmss stamp and the
		// direction digit, with an .amr extension whatever format was chosen.
		Matcher name = Pattern.compile(Pattern.quote(Misc.dirShow + "/" + number + "_")
				+ "(\\d{6}-\\d{6})_" + type + "\\.amr").matcher(recorder.getOutputPath());
		assertTrue(recorder.getOutputPath(), name.matches());
		Date date = new SimpleDateFormat("ddMMyy-HHmmss", Locale.US).parse(name.group(1));
		// The stamp has one-second resolution and must lie within 15 seconds of the current time.
		assertTrue(name.group(1), Math.abs(new Date().getTime() - date.getTime()) < 15000);
		return recorder;
	}

	/** CallService's recorder; the app keeps no other handle on it. */
	private static MediaRecorder recorder() throws Exception {
		// A static field, hence get(null); the tests take a null result after create() to mean
		// that nothing is recording.
		Field field = CallService.class.getDeclaredField("recorder");
		field.setAccessible(true);
		return (MediaRecorder) field.get(null);
	}
}
