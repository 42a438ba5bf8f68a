package com.tornero.call.recorder;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tornero.drawer.NavigationDrawer;
import com.tornero.drawer.Sections;

import java.util.ArrayList;

/**
 * Main screen: the drawer sections switch the fragment shown in R.id.container between the
 * recordings, sync and settings screens.
 */
public class TabsActivity extends NavigationDrawer<Fragment> {

	static final String KEY_SECTION = "section";

	/**
	 * Top sections in the order added, so a section's position is its index here.
	 */
	ArrayList<Sections<Fragment>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a rebuild (theme change, rotation) the drawer starts at section 0 again, so the
		// section that was shown is clicked back.
		if (savedInstanceState != null) {
			int position = savedInstanceState.getInt(KEY_SECTION, 0);
			if (position > 0 && position < list.size()) {
				list.get(position).select();
				onClick(list.get(position));
			}
		}

		checkPermision();
	}

	@Override
	public void onDrawer(Bundle savedInstanceState) {
		list = new ArrayList<Sections<Fragment>>();

		addFragment("Recordings", R.drawable.play, new FragmentCalls());
		addFragment("Sync", R.drawable.share, new FragmentSync());
		addFragment("Settings", R.drawable.details, new FragmentSettings());

		// A rebuilt activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			show(list.get(0));
		} else {
			setBarTitle(list.get(0).getTitle());
		}
	}

	private void addFragment(String title, int icon, Fragment fragment) {
		Sections<Fragment> section = newSection(title, getResources().getDrawable(icon));
		section.setTarget(fragment);
		addSection(section);
		list.add(section);
	}

	private void show(Sections<Fragment> section) {
		getSupportFragmentManager().beginTransaction().replace(R.id.container, section.getTarget()).commit();
		setBarTitle(section.getTitle());
	}

	private void setBarTitle(String title) {
		// Through the support action bar, so the activity label does not overwrite it later.
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(title);
		else if (getToolbar() != null)
			getToolbar().setTitle(title);
	}

	@Override
	public void onClicked(View v, int position) {
		if (position < 0 || position >= list.size())
			return;
		Sections<Fragment> section = list.get(position);
		// The section already shown is not loaded again.
		if (getCurrentSection() == section
				&& getSupportFragmentManager().findFragmentById(R.id.container) == section.getTarget()) {
			setBarTitle(section.getTitle());
			return;
		}
		show(section);
	}

	@Override
	public void onDrawerChanged(Boolean open) {
		// The drawer titles the bar "Menu" while open; the current section's title comes back when
		// it closes.
		if (!open && getCurrentSection() != null)
			setBarTitle(getCurrentSection().getTitle());
	}

	/**
	 * The drawer header toggled recording: the settings switch follows when that screen is shown.
	 */
	@Override
	public void update(boolean enabled) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment instanceof FragmentSettings && fragment.isAdded()) {
			((FragmentSettings) fragment).update(enabled);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (getCurrentSection() != null)
			outState.putInt(KEY_SECTION, getCurrentSection().getPosition());
	}

	private void checkPermision() {
		// Recorder, call log and contacts need runtime permissions from API 23 on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			askCompactPermissions(PERMISSIONS, new PermissionCallback() {

				@Override
				public void permissionGranted() {

				}

				@Override
				public void permissionDenied() {

				}
			});
		}
	}
}
