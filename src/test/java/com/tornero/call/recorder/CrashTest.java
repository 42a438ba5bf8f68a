/*
 * Drives the app's crash path from start to finish under Robolectric. Before each test, NoExit is
 * installed and the default uncaught-exception handler is cleared, and then Application.onCreate
 * runs again, so the app's own handler is the one in place; tearDown restores both JVM-wide
 * settings. crash() hands a RuntimeException to that handler as if the main thread had thrown it,
 * expects the handler to end with a refused System.exit, and then follows the ErrorActivity it
 * started. The two tests drive that screen's info and restart buttons, first with the crash intent
 * as sent and then with its details and restart target removed.
 */
package com.tornero.call.recorder;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.Button;

import com.tornero.crash.ErrorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import static com.tornero.call.recorder.AppSteps.idle;
import static com.tornero.call.recorder.AppSteps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** An uncaught crash leads to ErrorActivity, which restarts the app or mails the details. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {

	/**
	 * Extra keys that ErrorActivity's intent carries; the second test edits them to reach the
	 * screen's reduced form.
	 */
	private static final String SHOW_DETAILS = "cat.ereza.customactivityoncrash.EXTRA_SHOW_ERROR_DETAILS";
	private static final String RESTART_CLASS = "cat.ereza.customactivityoncrash.EXTRA_RESTART_ACTIVITY_CLASS";

	/** Refuses System.exit, which the crash library calls to end the process. */
	private static class NoExit extends SecurityManager {
		/**
		 * Both checkPermission overrides allow everything, so this manager refuses only process
		 * exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			// System.exit turns into a SecurityException the test can catch, with the exit status
			// in its message.
			throw new SecurityException("exit " + status);
		}
	}

	/**
	 * JVM-wide settings saved in setUp and restored in tearDown, since later tests in the same JVM
	 * would otherwise see them.
	 */
	private Thread.UncaughtExceptionHandler jvmHandler;
	private SecurityManager securityManager;

	@Before
	public void setUp() {
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		securityManager = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		// The JVM keeps the handler an earlier test's app installed: start this app as a new
		// process would, with no handler yet.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// Runs the app's start-up again, which installs the handler that crash() later calls.
		RuntimeEnvironment.getApplication().onCreate();
	}

	@After
	public void tearDown() {
		System.setSecurityManager(securityManager);
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	@Test
	public void crashShowsErrorScreenThatRestartsAndMailsDetails() {
		ErrorActivity error = crash();

		// The info button sends the crash details as an email: a SENDTO intent with a mailto
		// address, whose text holds the exception message and a stack frame from crash(), where
		// the exception was created.
		tap(error, R.id.info_button);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("java.lang.RuntimeException: boom") && text.contains("at " + CrashTest.class.getName()));

		// With SplashActivity named as the restart target, the button reads as a restart and opens
		// that screen again.
		assertEquals(error.getString(R.string.restart_app), ((Button) error.findViewById(R.id.restart_button)).getText().toString());
		tap(error, R.id.restart_button);
		next(SplashActivity.class);
		assertTrue(error.isFinishing());
	}

	@Test
	public void errorScreenWithoutDetailsOrRestartTarget() {
		ErrorActivity error = crash();
		// Copies the crash intent, turns details off and drops the restart target, then builds a
		// fresh ErrorActivity from it.
		Intent intent = new Intent(error.getIntent()).putExtra(SHOW_DETAILS, false);
		intent.removeExtra(RESTART_CLASS);
		error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		assertEquals(View.GONE, error.findViewById(R.id.info_button).getVisibility());

		// With nothing to restart, the button closes the app.
		tap(error, R.id.restart_button);
		assertTrue(error.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The app runs its first screen, then the main thread throws and nothing catches it. */
	private ErrorActivity crash() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		PasswordHint screen = next(PasswordHint.class);
		// Clears earlier kill records so the wasKilled check below sees only this crash.
		ShadowProcess.clearKilledProcesses();
		try {
			// The handler must end by calling System.exit, which NoExit turns into the
			// SecurityException caught below; if the call returns normally, the test fails.
			Thread.getDefaultUncaughtExceptionHandler()
					.uncaughtException(Looper.getMainLooper().getThread(), new RuntimeException("boom"));
			fail("the process went on");
		} catch (SecurityException exit) {
		}
		// Runs what the handler left queued on the main thread before the checks.
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue("crashed screen left open", screen.isFinishing());
		ErrorActivity error = next(ErrorActivity.class);
		// ErrorActivity is told to restart at SplashActivity, the screen built at the start of
		// crash().
		assertEquals(SplashActivity.class, error.getIntent().getSerializableExtra(RESTART_CLASS));
		return error;
	}

	/** A tap on a button that may end the process. */
	private static void tap(ErrorActivity error, int id) {
		try {
			// A tap may end the process; the refused exit then arrives here as a
			// SecurityException, and the process must have been marked killed.
			AppSteps.tap(error.findViewById(id));
		} catch (SecurityException exit) {
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		}
		// Runs queued work whether or not the tap exited.
		idle();
	}
}
