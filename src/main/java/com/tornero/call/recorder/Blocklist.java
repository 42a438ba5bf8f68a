/*
 * Activity that lists blocked numbers read from Database, each row showing the contact name, photo
 * and number. Tapping a row opens a confirmation dialog, and confirming deletes the number from
 * the database and rebuilds the adapter from a fresh query. Ads load only when online, and leaving
 * the screen first shows the interstitial if it has finished loading. On Android M and later it
 * asks for contact access and ignores the answer.
 */
package com.tornero.call.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tornero.Misc;
import com.tornero.Prefs;
import com.tornero.Utils;
import com.tornero.call.model.CallHistoryItem;
import de.hdodenhof.circleimageview.CircleImageView;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

public class Blocklist extends Base {

	ListView listView;

	ArrayList<CallHistoryItem> call_list;
	ArrayList<String> array;
	Database db;
	static final int LODER_CALL = 123;
	static String number;
	Context context;
	ImageView imgView1, imgView2;
	InterstitialAd ad;
	Prefs pref;
	int barColor;
	int textColor;
	int barColorDefault = 0xFF3B4345;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(this);
		setContentView(R.layout.blacklist_activity);
		context = this;
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		pref = new Prefs(this);
		// getValueInt gives 0 when no bar color has been saved.
		barColor = pref.getValueInt(Prefs.theme_bar_key);
		

		toolbar.setTitle("Blocked Contacts");
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		setSupportActionBar(toolbar);

		call_list = new ArrayList<>();
		array = new ArrayList<>();

		db = new Database(this);
		// The adapter keeps a reference to this list, not a copy, so later changes to array show
		// up in it.
		array = db.getNumbersArray();
		listView = (ListView) findViewById(R.id.listViewBlacklist);
		blockAdapter ba = new blockAdapter(this, array);

		listView.setAdapter(ba);
		checkPermision();

		Ads();


	}

	private void Ads() {

		// The banner and the interstitial are both built from one request builder. When offline,
		// ad stays null, so back navigation skips the interstitial.
		if (Utils.isOnline(this)) {
			AdView ads = (AdView) findViewById(R.id.Ads1);

			// ==============ADS===================
			AdRequest.Builder adReq = new AdRequest.Builder();
			ads.loadAd(adReq.build());
			ad = new InterstitialAd(this);

			ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			ad.loadAd(adReq.build());

		}
	}

	/**
	 * Any menu item, including the toolbar's home action, is treated as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {

		// After the interstitial is shown, finish is called and super.onBackPressed still runs
		// afterwards.
		if (ad != null && ad.isLoaded()) {
			ad.show();
			finish();

		}

		super.onBackPressed();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void delete_files(final String number) {

		AlertDialog.Builder alert;
		// The device-default dark dialog theme is used only when the dark theme pref is on and
		// Misc.SDK is above HONEYCOMB_MR2; otherwise the activity's dialog theme applies.
		if (pref.isDarkTheme() && Misc.SDK > Build.VERSION_CODES.HONEYCOMB_MR2)
			alert = new AlertDialog.Builder(this,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		else
			alert = new AlertDialog.Builder(this);
		alert.setTitle("Unblock");
		alert.setIcon(R.drawable.no_record);
		alert.setMessage("Unblock this number \n" + number);
		alert.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						db.delete(number);
						// Clearing empties the list still held by the current adapter before array
						// is pointed at a new query result, which a new adapter then wraps.
						array.clear();
						array = db.getNumbersArray();
						blockAdapter ba = new blockAdapter(Blocklist.this,
								array);

						listView.setAdapter(ba);
					}
				});
		alert.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();

	}

	private class blockAdapter extends BaseAdapter {
		Context c;
		ArrayList<String> list;

		public blockAdapter(Context context, ArrayList<String> array) {
			this.c = context;
			this.list = array;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are identified by position only.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			ViewHolder mhold;
			// A recycled row keeps its ViewHolder in the tag, so its views are looked up once per
			// inflated row and only refilled here.
			if (convertView == null) {
				mhold = new ViewHolder();

				convertView = inflater.inflate(
						R.layout.list_item_blacklist, null);
				mhold.text1 = (TextView) convertView
						.findViewById(R.id.textView1_name_b);
				mhold.text2 = (TextView) convertView
						.findViewById(R.id.textView3_in_out_b);
				mhold.image = (CircleImageView) convertView
						.findViewById(R.id.letterImageView1_b);
				mhold.riple = (MaterialRippleLayout) convertView
						.findViewById(R.id.list_item_ripple_b);

				convertView.setTag(mhold);
			} else {
				mhold = (ViewHolder) convertView.getTag();

			}

			final String num = list.get(position);

			mhold.text1.setText(Utils.getContactName(c, num));
			mhold.text2.setText(num);

			mhold.image.setImageBitmap(Utils.getContactPhoto(c, num));

			// A new listener is set on each bind, so a recycled row opens the dialog for the
			// number it now shows, not the one it first held.
			mhold.riple.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					delete_files(num);

				}
			});
			return convertView;
		}

		private class ViewHolder {

			TextView text1, text2;
			CircleImageView image;
			MaterialRippleLayout riple;

		}
	}

	/**
	 * Below M the permission is granted at install time, so no request is made.
	 */
	private void checkPermision() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			this.askCompactPermission(
					"android.permission.READ_CONTACTS",
					new PermissionCallback() {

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
