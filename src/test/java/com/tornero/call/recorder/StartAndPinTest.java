/*
 * Drives the launcher, the first-run PIN prompt, the PIN screen, the lock, recording and theme
 * settings and the drawer sections of the main screen through taps, and checks the results in the
 * "MyPrefs" preferences and in the views. Each test starts from a fresh recordings folder with the
 * app's permissions granted. Screens opened by the app are taken from the started-activity queue
 * with next(). Lock tests use start() to run the launcher. They then read which screen it opened
 * and hand PIN results back with pinForResult() and deliver(), which share the asked intent.
 */
package com.tornero.call.recorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.tornero.call.recorder.AppSteps.idle;
import static com.tornero.call.recorder.AppSteps.next;
import static com.tornero.call.recorder.AppSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's routes, the first-run prompt, the PIN screen, the settings that the lock,
 * recording and theme rest on, and the drawer of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndPinTest {

	/**
	 * Indexed by digit value, so type() maps '7' to DIGITS[7]; a non-digit character would index
	 * outside the array.
	 */
	private static final int[] DIGITS = { R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
			R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9 };

	/**
	 * The intent the main screen started for a result, kept by pinForResult() so deliver() can
	 * answer that same request.
	 */
	private Intent asked;

	@Before
	public void setUp() {
		AppSteps.freshRecordingsFolder();
		// Granting the permissions up front keeps the screens from stopping at a permission
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Base.PERMISSIONS);
	}

	@Test
	public void notNowOpensMainScreenWithLockOffAndIsNotAskedAgain() {
		start();
		PasswordHint hint = next(PasswordHint.class);
		tap(hint.findViewById(R.id.button_not_now));
		assertTrue(hint.isFinishing());
		next(TabsActivity.class);
		// The default of true makes the check fail if the key was never written, so "not now" must
		// store false explicitly.
		assertFalse(prefs().getBoolean("isPassKey", true));

		// A second launch goes straight to the main screen, proving the prompt's answer is
		// remembered.
		start();
		next(TabsActivity.class);
	}

	@Test
	public void enableNowSetsPinThatIsAskedAtNextStartAndChangedWithCurrentPin() {
		start();
		tap(next(PasswordHint.class).findViewById(R.id.button_enable_now));
		PincodeActivity pin = next(PincodeActivity.class);
		type(pin, "1234");
		type(pin, "1234");
		assertTrue(pin.isFinishing());
		TabsActivity tabs = next(TabsActivity.class);
		assertEquals("1234", prefs().getString("lock_key", null));

		start();
		pin = next(PincodeActivity.class);
		// The second launch marks the PIN screen as a check of the stored PIN through this extra,
		// unlike the setup screen opened from the prompt.
		assertEquals(987, pin.getIntent().getIntExtra("verify", 0));
		type(pin, "1111");
		assertEquals("Wrong pin try again", ShadowToast.getTextOfLatestToast());
		assertFalse(pin.isFinishing());
		// A wrong PIN leaves the screen open and starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		type(pin, "1234");
		assertTrue(pin.isFinishing());
		tabs = next(TabsActivity.class);

		// Change it from settings: the current PIN first; a digit typed by mistake is deleted.
		View settings = section(tabs, 2);
		View change = settings.findViewById(R.id.btn_pass_manage);
		assertTrue(change.isEnabled());
		tap(change);
		pin = next(PincodeActivity.class);
		type(pin, "4321");
		assertEquals("Old Pin not matched try again", ShadowToast.getTextOfLatestToast());
		// Trace after the rejected "4321": "129" then delete leaves "12", and "3" and "4" make
		// "1234", the current PIN; "5678" is then the new PIN.
		type(pin, "129");
		tap(pin.findViewById(R.id.button_12_delete));
		type(pin, "3");
		type(pin, "4");
		type(pin, "5678");
		// The new PIN is not saved until it is typed a second time to confirm it.
		assertEquals("1234", prefs().getString("lock_key", null));
		type(pin, "5678");
		assertTrue(pin.isFinishing());
		assertEquals("5678", prefs().getString("lock_key", null));
		// Nothing new is started after the change; the PIN screen just finishes back to the main
		// screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void drawerSectionsAndRecordingToggleStayInStep() {
		TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
		idle();
		// Section 0 of the drawer is the default shown after setup.
		assertTrue(shown(tabs) instanceof FragmentCalls);
		section(tabs, 1);
		assertTrue(shown(tabs) instanceof FragmentSync);
		View settings = section(tabs, 2);
		assertTrue(shown(tabs) instanceof FragmentSettings);

		// Recording starts on; the toggle on the main screen and the one in settings each flip it,
		// and every view must follow.
		assertRecording(tabs, settings, true);
		tap(tabs.findViewById(R.id.ripple_user));
		assertRecording(tabs, settings, false);
		tap(settings.findViewById(R.id.ripple_enable_rec));
		assertRecording(tabs, settings, true);
	}

	@Test
	public void pickedThemeColoursRecreatedScreen() {
		ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
		idle();
		View settings = section(controller.get(), 2);
		tap(settings.findViewById(R.id.ripple_theme_change));
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.findViewById(R.id.theme6));
		// Theme buttons map to zero-based indexes, so the sixth button stores 5, before the dialog
		// is confirmed.
		assertEquals(5, prefs().getInt("theme_key", -1));
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After confirming, the screen is recreated, and the controller's activity reports the
		// picked colour.
		assertEquals(0xFF009688, controller.get().getColorPrimary());
	}

	@Test
	public void lockFromSettingsNeedsNewPinAndStaysOffWhenCancelled() {
		start();
		tap(next(PasswordHint.class).findViewById(R.id.button_not_now));
		TabsActivity tabs = next(TabsActivity.class);
		View settings = section(tabs, 2);
		View lock = settings.findViewById(R.id.ripple_enable_pass);
		CompoundButton lockSwitch = (CompoundButton) settings.findViewById(R.id.checkBox_pass);
		View change = settings.findViewById(R.id.btn_pass_manage);

		tap(lock);
		// Enabling the lock opens the PIN screen for a result; the result only reaches the main
		// screen through deliver().
		PincodeActivity pin = pinForResult(tabs);
		tap(pin.findViewById(R.id.button_11_exit));
		deliver(tabs, pin);
		// Exiting without a PIN leaves the lock off, its switch unchecked and PIN change
		// unavailable.
		assertFalse(prefs().getBoolean("isPassKey", true));
		assertFalse(lockSwitch.isChecked());
		assertFalse(change.isEnabled());

		tap(lock);
		pin = pinForResult(tabs);
		type(pin, "2468");
		type(pin, "2468");
		deliver(tabs, pin);
		assertTrue(prefs().getBoolean("isPassKey", false));
		assertTrue(lockSwitch.isChecked());
		assertTrue(change.isEnabled());

		// Off, then on again with the PIN kept: no PIN screen this time.
		tap(lock);
		assertFalse(prefs().getBoolean("isPassKey", true));
		assertFalse(change.isEnabled());
		// With a PIN already stored, turning the lock back on reuses it, so no screen is started.
		tap(lock);
		assertTrue(prefs().getBoolean("isPassKey", false));
		assertTrue(lockSwitch.isChecked());
		assertNull(shadowOf(tabs).peekNextStartedActivity());
	}

	private static void start() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		idle();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0);
	}

	private static void type(Activity pin, String digits) {
		for (char c : digits.toCharArray())
			tap(pin.findViewById(DIGITS[c - '0']));
	}

	/** Taps a drawer section and returns the view of the fragment it shows. */
	private static View section(TabsActivity tabs, int index) {
		tap(((ViewGroup) tabs.findViewById(R.id.sections)).getChildAt(index));
		// The fragment's view is read after the tap so the caller gets the section now shown.
		return shown(tabs).getView();
	}

	private static Fragment shown(TabsActivity tabs) {
		return tabs.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private PincodeActivity pinForResult(TabsActivity tabs) {
		// peek leaves the intent queued, so next() can still take the PIN screen it names.
		asked = shadowOf(tabs).peekNextStartedActivityForResult().intent;
		return next(PincodeActivity.class);
	}

	/** Hands the finished PIN screen's result back to the screen that asked for it. */
	private void deliver(TabsActivity tabs, PincodeActivity pin) {
		assertTrue(pin.isFinishing());
		// Robolectric does not route results by itself, so the PIN screen's result code and data
		// are passed to the main screen for the saved request.
		shadowOf(tabs).receiveResult(asked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		idle();
	}

	private static void assertRecording(TabsActivity tabs, View settings, boolean on) {
		// A missing serviceKey counts as on; each of the four places must agree with the expected
		// state.
		assertEquals(on, prefs().getBoolean("serviceKey", true));
		assertEquals(on ? "enabled" : "disabled", ((TextView) tabs.findViewById(R.id.name_info)).getText().toString());
		assertEquals(on, ((CompoundButton) tabs.findViewById(R.id.switch_enable)).isChecked());
		assertEquals(on, ((CompoundButton) settings.findViewById(R.id.checkBox1)).isChecked());
	}
}
