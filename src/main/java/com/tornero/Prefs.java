/*
 * Wraps one private SharedPreferences file named by prefs_name, together with the key constants
 * used across the app. Reads go straight to the store with per-type defaults, while writes go
 * through a shared editor: call openEditor, then any set calls, then closeEditor to commit them.
 * The store and editor are static, so every Prefs instance uses the ones from the latest
 * constructor or openEditor call.
 */
package com.tornero;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	public static final String prefs_name = "MyPrefs";

	public static final String name_key = "nameKey";
	public static final String phone_key = "phoneKey";
	public static final String source_key = "sourceKey";
	public static final String pass_key = "passKey";
	public static final String isPass_key = "isPassKey";
	public static final String isPassSet_key = "pasetKey";
	public static final String first_key = "firstKey";
	public static final String service_key = "serviceKey";
	public static final String format_key = "formatKey";
	public static final String quality_key = "qualityKey";
	public static final String sortby_key = "sortbyKey";
	public static final String LOCK_KEY = "lock_key";
	
	public static final String driveConnected = "drive_conect";
	public static final String dropboxConnected = "dropbox_cnt";

	public static final String notification = "notification";

	public static final String notification_key = "notyfikey";

	public static final String MOBILE_CORE = "YOUR_MOBILE_CORE_DEV_HASH";

	// theme
	public static final String KEY_THEME = "theme_key";
	public static final String theme_key = "themeKey";
	public static final String theme_bar_key = "themeBarKey";
	public static final String theme_bg_key = "themeBgKey";
	public static final String theme_text_key = "themeTextKey";
	public static int verify = 987;

	/**
	 * Static, so a new Prefs(context) replaces the store for all existing instances; isDarkTheme
	 * and isNotify check it for null because it stays unset until a Prefs is first built.
	 */
	static SharedPreferences sharedpreferences;
	static SharedPreferences.Editor editor;
	
	

	public Prefs(Context c) {
		sharedpreferences = c.getSharedPreferences(prefs_name,
				Context.MODE_PRIVATE);

	}

	public String getValue(String key) {
		return sharedpreferences.getString(key, "");
	}

	public int getValueInt(String key) {
		return sharedpreferences.getInt(key, 0);
	}

	public int get(String key, int defValue) {
		return sharedpreferences.getInt(key, defValue);
	}

	/**
	 * A missing key reads as true here, unlike the two-argument form, which takes its default from
	 * the caller.
	 */
	public boolean getValueBoolean(String key) {
		return sharedpreferences.getBoolean(key, true);
	}

	public boolean getValueBoolean(String key, boolean defValue) {
		return sharedpreferences.getBoolean(key, defValue);
	}

	public void openEditor() {
		editor = sharedpreferences.edit();
	}

	/**
	 * Requires openEditor first; the value is only staged until closeEditor commits it.
	 */
	public void set(String key, String value) {
		editor.putString(key, value);

	}

	public void set(String key, int value) {
		editor.putInt(key, value);
	}

	public void set(String key, boolean value) {
		editor.putBoolean(key, value);

	}

	public boolean contains(String key) {
		return sharedpreferences.contains(key);

	}

	/**
	 * Uses its own editor and applies at once, so it neither needs nor touches the openEditor
	 * sequence.
	 */
	public void remove(String key) {
		sharedpreferences.edit().remove(key).apply();

	}

	public void closeEditor() {
		editor.commit();

	}

	// =============Theme=======
	public static final String darkTheme = "darkTheme";

	public boolean isDarkTheme() {
		if (sharedpreferences != null)
			return sharedpreferences.getBoolean(darkTheme, false);
		else
			return false;
	}
	public boolean isNotify() {
		if (sharedpreferences != null)
			return sharedpreferences.getBoolean(notification, false);
		else
			return false;
	}

}
