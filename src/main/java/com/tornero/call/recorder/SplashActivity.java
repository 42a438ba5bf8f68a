package com.tornero.call.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tornero.Prefs;

/**
 * Launcher without a screen of its own: opens the first-run prompt, the PIN check or the main
 * screen, and finishes so Back never returns here.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Prefs prefs = new Prefs(this);
		Intent intent;

		// "firstKey" reads true until PasswordHint or PincodeActivity stores false.
		if (prefs.getValueBoolean("firstKey")) {
			intent = new Intent(this, PasswordHint.class);
		} else if (prefs.getValueBoolean("isPassKey") && prefs.contains("lock_key")) {
			// A missing "isPassKey" reads as on, as in FragmentSettings: "Enable now" stores only
			// the PIN.
			// The lock is on and a PIN exists: PincodeActivity opens TabsActivity once it matches.
			intent = new Intent(this, PincodeActivity.class);
			intent.putExtra("verify", Prefs.verify);
		} else {
			intent = new Intent(this, TabsActivity.class);
		}

		startActivity(intent);
		finish();
	}
}
