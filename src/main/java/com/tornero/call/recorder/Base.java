package com.tornero.call.recorder;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

import com.tornero.Prefs;

import java.util.ArrayList;

/**
 * Activity base for the app's screens: the theme chosen in settings, runtime permissions and the
 * theme's primary colour.
 */
public class Base extends AppCompatActivity {

	/**
	 * Dangerous permissions the recorder, the lists and the call history need.
	 */
	public static final String[] PERMISSIONS = {
			Manifest.permission.READ_CALL_LOG,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.PROCESS_OUTGOING_CALLS,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Answer to askCompactPermission(s), given once the user has answered the request.
	 */
	public interface PermissionCallback {
		void permissionGranted();

		void permissionDenied();
	}

	// Request codes must fit in the lower 16 bits for FragmentActivity.
	private static final int PERMISSION_REQUEST = 700;

	/**
	 * Callbacks still waiting for an answer, by request code. Each request gets its own code so a
	 * second request does not take the first one's answer.
	 */
	private SparseArray<PermissionCallback> permissionCallbacks = new SparseArray<PermissionCallback>();
	private int permissionRequests = 0;

	/**
	 * Applies the theme picked in settings ("theme_key") and, when on, the dark theme. Call after
	 * super.onCreate and before setContentView.
	 */
	public void setTheme(Context c) {
		Application app = getApplication();
		if (app instanceof MyApplication) {
			// MyApplication maps "theme_key" to a style and applies it to the application theme,
			// which this activity's theme then copies.
			((MyApplication) app).setTheme(c);
			getTheme().setTo(app.getTheme());
		}

		if (new Prefs(c).isDarkTheme()) {
			getTheme().applyStyle(R.style.ThemeOverlay_AppCompat_Dark, true);
		}
	}

	/**
	 * The layout's tool_bar as the action bar, titled, with a back arrow that goes back.
	 */
	protected void setBackToolbar(String title) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(title);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setSupportActionBar(toolbar);
	}

	/**
	 * The current theme's colorPrimary.
	 */
	public int getColorPrimary() {
		TypedValue value = new TypedValue();
		if (getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true)) {
			if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
				return value.data;
			// A colour state list: its default colour
			if (value.resourceId != 0)
				return ContextCompat.getColor(this, value.resourceId);
		}
		return ContextCompat.getColor(this, R.color.my_primary);
	}

	public void askCompactPermission(String permission, PermissionCallback callback) {
		askCompactPermissions(new String[] { permission }, callback);
	}

	/**
	 * Answers permissionGranted() at once when every permission is already granted. Otherwise
	 * asks for the missing ones and answers from onRequestPermissionsResult.
	 */
	public void askCompactPermissions(String[] permissions, PermissionCallback callback) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}

		if (missing.isEmpty()) {
			if (callback != null)
				callback.permissionGranted();
			return;
		}

		int requestCode = PERMISSION_REQUEST + (permissionRequests++ % 100);
		permissionCallbacks.put(requestCode, callback);
		ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (permissionCallbacks.indexOfKey(requestCode) < 0)
			return;
		PermissionCallback callback = permissionCallbacks.get(requestCode);
		permissionCallbacks.remove(requestCode);

		// No results means the request was cancelled: denied.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED)
				granted = false;
		}

		if (callback == null)
			return;
		if (granted)
			callback.permissionGranted();
		else
			callback.permissionDenied();
	}

}
