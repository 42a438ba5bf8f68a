package com.tornero.call.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.tornero.Misc;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the tests share: what a user does and what the phone does, under Robolectric's paused
 * main looper.
 */
class AppSteps {

	/** Runs what the main thread has queued. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds, for work on real background threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			Thread.sleep(20);
		}
	}

	/**
	 * The user touches the list again and again for a while (each touch that enters touch mode
	 * lays its rows out again), without running what the main thread has queued.
	 */
	static void touchFor(AbsListView list, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
			list.onTouchModeChanged(true);
	}

	/** Follows the activity the app started last, as the phone would open it. */
	static <T extends Activity> T next(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** A tap; a MaterialRippleLayout hands its clicks to its one child. */
	static void tap(View view) {
		if (view instanceof MaterialRippleLayout)
			view = ((ViewGroup) view).getChildAt(0);
		view.performClick();
		idle();
	}

	/** Points the recordings folder at this test's own storage. */
	static void freshRecordingsFolder() {
		Misc.dirShow = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CallRecorder").getPath();
		new File(Misc.dirShow).mkdirs();
	}

	/** A recording as CallService leaves it: <number>_<ddMMyy-HHmmss>_<1|2>.amr. */
	static File recording(String name, int bytes) throws IOException {
		File file = new File(Misc.dirShow, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		return file;
	}
}
