/*
 * Shows one recording's contact name, number, direction, date and duration above a list of
 * actions, and sends each tapped row through action() by its id. The DetailPage read in onCreate
 * is the state every action reads, and the screen closes before any action can run if it is
 * absent. Actions that launch another app go through start(), so a device with no handler shows a
 * toast instead of crashing. Blocking writes to the same Database that CallReceiver checks before
 * it records a call.
 */
package com.tornero.call.recorder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornero.Data;
import com.tornero.Misc;
import com.tornero.Prefs;
import com.tornero.Utils;
import com.tornero.call.model.DetailPage;
import com.tornero.call.model.Details;

import java.io.File;
import java.util.ArrayList;

/**
 * Details of one recording (the "details" extra, a DetailPage) and the actions of
 * Data.getDetailItems(), told apart by their ids 1 to 7. A delete finishes with RESULT_OK so
 * FragmentCalls reloads its list.
 */
public class DetailActivity extends Base {

	DetailPage details;
	ArrayList<Details> items;
	ListView listView;
	Prefs prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(this);
		setContentView(R.layout.detail_activity);

		setBackToolbar("Details");

		prefs = new Prefs(this);

		details = (DetailPage) getIntent().getSerializableExtra("details");
		// Returning here matters: every line below and every action dereferences details.
		if (details == null) {
			finish();
			return;
		}

		String number = details.getNumber();
		// getContactName hands back the number itself when no contact matches, which is what the
		// equality test below relies on.
		String name = Utils.getContactName(this, number);
		((TextView) findViewById(R.id.detail_name)).setText(name);
		TextView tv_number = (TextView) findViewById(R.id.detail_number);
		// The number is shown a second time only under a contact name.
		if (name == null || name.equals(number))
			tv_number.setVisibility(View.GONE);
		else
			tv_number.setText(number);

		String type = details.getType();
		String direction = "";
		// Only the file-name codes matter here: "1" gives Incoming, "2" Outgoing, and anything
		// else or null leaves the date without a prefix.
		if (type != null && type.contains("1"))
			direction = "Incoming  ";
		else if (type != null && type.contains("2"))
			direction = "Outgoing  ";
		((TextView) findViewById(R.id.detail_date)).setText(direction + details.getDate());
		((TextView) findViewById(R.id.detail_duration)).setText("Duration  " + Utils.duration(details.getDuration()));

		// Kept as a field so a clicked position maps back to its Details; the switch uses the
		// item's id, not the position, so reordering the list keeps each action correct.
		items = Data.getDetailItems();
		listView = (ListView) findViewById(R.id.detail_list);
		listView.setAdapter(new DetailAdapter(this, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				action(items.get(position).getId());
			}
		});
	}

	private void action(int id) {
		switch (id) {
		case 1:
			Intent play = new Intent(this, PlayerActivity.class);
			// Same DetailPage, under the "getdata" key that PlayerActivity reads.
			play.putExtra("getdata", details);
			startActivity(play);
			break;
		case 2:
			delete();
			break;
		case 3:
			share();
			break;
		case 4:
			// ACTION_DIAL only opens the dialer with the number filled in; it places no call.
			start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + details.getNumber())));
			break;
		case 5:
			Intent history = new Intent(this, CallHistory.class);
			history.putExtra("num", details.getNumber());
			startActivity(history);
			break;
		case 6:
			contact();
			break;
		case 7:
			block();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks first; a deleted (or already missing) file ends this screen with RESULT_OK.
	 */
	private void delete() {
		AlertDialog.Builder alert;
		// THEME_DEVICE_DEFAULT_DARK exists from API 14, which is the first level above
		// HONEYCOMB_MR2.
		if (prefs.isDarkTheme() && Misc.SDK > Build.VERSION_CODES.HONEYCOMB_MR2)
			alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		else
			alert = new AlertDialog.Builder(this);
		alert.setTitle("Delete");
		alert.setIcon(R.drawable.delete);
		alert.setMessage("Delete this recording?");
		alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File file = new File(details.getPath());
				// Short-circuit: delete() runs only on a file that exists, and a file already gone
				// still counts as deleted, so the list drops it.
				if (!file.exists() || file.delete()) {
					toast("Recording deleted");
					setResult(RESULT_OK);
					finish();
				} else {
					toast("Unable to delete the recording");
				}
			}
		});
		alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	private void share() {
		File file = new File(details.getPath());
		if (!file.exists()) {
			toast("Recording not found");
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("audio/*");
		// The file Uri goes to the chooser; start() turns a missing share target into a toast.
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		start(Intent.createChooser(share, "Share recording"));
	}

	/**
	 * Opens the contact the number belongs to, found through PhoneLookup.
	 */
	private void contact() {
		// -1 stays when nothing matches or the query fails, and the check below treats any
		// negative as no contact.
		long contactId = -1;
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(details.getNumber()));
			cursor = getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup._ID }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst())
				contactId = cursor.getLong(0);
		} catch (Exception e) {
			// no contacts provider or no permission to read it
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		if (contactId < 0) {
			toast("No contact found");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Appending the id as a path segment gives the same contact Uri as
		// ContentUris.withAppendedId.
		intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
		start(intent);
	}

	private void block() {
		Database db = new Database(this);
		String number = details.getNumber();
		// Checked first so the two cases get different toasts; add() would also return -1 for a
		// duplicate.
		if (db.isExist(number)) {
			toast("Number already in block list");
		} else {
			db.add(number);
			toast("Number added to block list");
		}
		// Closes the helper opened at the top whichever branch ran.
		db.close();
	}

	private void start(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			toast("No app found for this action");
		}
	}

	private void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Holds a row's views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView name;
	}

	private class DetailAdapter extends BaseAdapter {
		Context c;
		ArrayList<Details> list;

		public DetailAdapter(Context context, ArrayList<Details> list) {
			this.c = context;
			this.list = list;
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
			// The row id is the action id, the same value action() switches on.
			return list.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(c).inflate(R.layout.list_item_detail, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.detail_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.detail_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Details item = list.get(position);
			holder.icon.setImageResource(item.getIcon());
			holder.name.setText(item.getName());
			return convertView;
		}
	}
}
