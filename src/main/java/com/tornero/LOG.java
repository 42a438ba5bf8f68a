/*
 * Static logging front end where the i, d, e, w and v methods pass through one gate, msg, which
 * logs only when ENABLE is true, and then always at error level through trace. The three-argument
 * e skips the gate and always logs, with its throwable.
 */
package com.tornero;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;

public class LOG {
	static final String TAG = "Call-Recorder";
	
	
	public static final boolean ENABLE = false;

	private LOG() {

	}

	public static void i(String message) {
		msg(TAG, message);
	}

	public static void i(String tag, String message) {
		msg(tag, message);
	}

	public static void d(String message) {
		msg(TAG, message);
	}

	public static void d(String tag, String message) {
		msg(tag, message);
	}

	public static void e(String message) {
		msg(TAG, message);
	}

	public static void e(String tag, String message) {
		msg(tag, message);
	}
	public static void w(String tag, String message) {
		msg(tag, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}

	public static void v(String tag, String message) {
		msg(tag, message);
	}

	private static void msg(String tag, String message) {
		if(ENABLE) trace(tag, message);
	}

	private static void trace(String tag, String message) {
		
		Log.e(tag, message);
	}

	/**
	 * Starts a logcat process that writes filtered output to a file at the external storage root;
	 * failure to start it is printed and ignored.
	 */
	private static void saveLog() {
		String filePath = Environment.getExternalStorageDirectory()
				+"/"+ "logcatJordan.txt";
		try {
			Runtime.getRuntime().exec(
					new String[] { "logcat", "-f", filePath,
							"Morgan:V", "*:S" });
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
