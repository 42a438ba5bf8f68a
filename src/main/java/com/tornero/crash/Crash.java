package com.tornero.crash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

/**
 * The app's door to CustomActivityOnCrash: MyApplication installs it, ErrorActivity reads the
 * crash from its intent and restarts or closes the app.
 */
public final class Crash {

	private Crash() {

	}

	/**
	 * Shows ErrorActivity after an uncaught crash. No restart class is set, so the library
	 * restarts with the launcher activity.
	 */
	public static void install(Context c) {
		CustomActivityOnCrash.setErrorActivityClass(ErrorActivity.class);
		CustomActivityOnCrash.install(c);
	}

	/**
	 * Null when there is no activity to restart.
	 */
	public static Class<? extends Activity> getRestartActivityClassFromIntent(Intent intent) {
		return CustomActivityOnCrash.getRestartActivityClassFromIntent(intent);
	}

	/**
	 * Starts the intent and ends this process.
	 */
	public static void restartApplicationWithIntent(Activity activity, Intent intent) {
		CustomActivityOnCrash.restartApplicationWithIntent(activity, intent);
	}

	/**
	 * Finishes the activity and ends this process.
	 */
	public static void closeApplication(Activity activity) {
		CustomActivityOnCrash.closeApplication(activity);
	}

	public static boolean isShowErrorDetailsFromIntent(Intent intent) {
		return CustomActivityOnCrash.isShowErrorDetailsFromIntent(intent);
	}

	/**
	 * Dates, app version, device and stack trace as one text, for the report mail.
	 */
	public static String getAllErrorDetailsFromIntent(Context c, Intent intent) {
		return CustomActivityOnCrash.getAllErrorDetailsFromIntent(c, intent);
	}

}
