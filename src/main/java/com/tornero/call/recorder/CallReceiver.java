package com.tornero.call.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tornero.LOG;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts CallService when a call is taken and stops it when the call ends. The outgoing-call and
 * ringing broadcasts give the number and direction; they are kept in static fields because every
 * broadcast gets a new receiver. Whether recording is on is CallService's own check.
 */
public class CallReceiver extends BroadcastReceiver {

	static final String TAG = "CallReceiver";
	static final String INCOMING = "1";
	static final String OUTGOING = "2";

	/**
	 * Number and direction of the call in progress, null between calls.
	 */
	static String number;
	static String type;
	/**
	 * True once this call's OFFHOOK was handled. Phones may send a state twice (Android 9+ once
	 * with and once without the number); a new ringing or outgoing call clears it.
	 */
	static boolean handled = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			type = OUTGOING;
			handled = false;
			LOG.d(TAG, "outgoing " + number);
			return;
		}

		if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action))
			return;

		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String extraNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		LOG.d(TAG, "state " + state + " number " + number + " type " + type);

		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			// A copy without the number does not wipe a known one.
			if (!isEmpty(extraNumber)) {
				number = extraNumber;
				type = INCOMING;
			}
			handled = false;
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			// A ringing seen without its number: the answered call's copy may carry it.
			if (isEmpty(number) && INCOMING.equals(type) && !isEmpty(extraNumber))
				number = extraNumber;
			if (!handled)
				handled = startRecording(context);
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			number = null;
			type = null;
			handled = false;
			// Stopping a service that is not running does nothing.
			context.stopService(new Intent(context, CallService.class));
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Returns false only when the number is still unknown, so a later copy of OFFHOOK may try
	 * again.
	 */
	private boolean startRecording(Context context) {
		// No number (hidden caller, or the outgoing broadcast was missed): nothing to name the
		// file after, so nothing is recorded.
		if (isEmpty(number) || type == null) {
			LOG.d(TAG, "no number, not recording");
			return false;
		}

		// The number as the file name holds it, which is also what DetailActivity blocks.
		String num = number.trim().replace("_", "");

		Database db = new Database(context);
		boolean blocked = db.isExist(num);
		db.close();
		if (blocked) {
			LOG.d(TAG, "blocked " + num);
			return true;
		}

		// <number>_<ddMMyy-HHmmss>_<1 incoming | 2 outgoing>, the form the lists split on "_"
		String date = new SimpleDateFormat("ddMMyy-HHmmss", Locale.US).format(new Date());
		String name = num + "_" + date + "_" + type;

		CallService.setName(name);
		try {
			context.startService(new Intent(context, CallService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
