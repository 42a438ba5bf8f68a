/*
 * Lists call recordings stored as .amr files under Misc.dirShow in a list with sticky headers,
 * where rows that share the first ten characters of their date string share a header. Background
 * tasks walk the directory tree into the parallel lists list_name and list_path, then split each
 * file name into three parts and read the audio duration. The resulting items are sorted, reversed
 * and handed to MyAdapter, which is wrapped in animation and sticky-header decorators. The first
 * load fills the shared list_date, while the sort and filter tasks build a fresh list and swap the
 * adapter on the UI thread. Taps open a player, a long press opens a details screen whose OK
 * result reloads the list, and the options menu opens the sort and filter dialogs.
 */
package com.tornero.call.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.tornero.LOG;
import com.tornero.Misc;
import com.tornero.Prefs;
import com.tornero.Utils;
import com.tornero.call.model.DetailPage;
import com.tornero.call.model.ListItem;
import com.tornero.drawer.NavigationDrawer;
import com.tornero.views.AutoTextView2;
import de.hdodenhof.circleimageview.CircleImageView;
import com.tornero.views.ProgressBar;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("ShowToast")
public class FragmentCalls extends Fragment {

	private StickyListHeadersListView list;
	/**
	 * Items built by the first load through setList; the context menu indexes it with the list
	 * position minus one.
	 */
	private ArrayList<ListItem> list_date;
	MyAdapter adapter;
	/**
	 * Static, so it holds the activity of the most recently created view; returnList and
	 * Misc.getTimeAgo read it.
	 */
	private static Context context;
	ProgressBar bar;
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Parallel lists: index x of list_name is a file name and the same index of list_path is its
	 * absolute path. Every loader adds to both together, and callers clear both before a walk.
	 */
	private ArrayList<String> list_name, list_path;
	/**
	 * Selected filter index: 0 all, 1 incoming, 2 outgoing, matching the filter dialog items and
	 * the branches in filterList(int).
	 */
	private int itemSelectedFilter = 0;
	long time;

	final String TAG = "AllCallFragments";

	final int callLogs = 123;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		time = System.currentTimeMillis();
		View rootView = inflater.inflate(R.layout.fragment_all, container, false);
		context = getActivity();
		bar = (ProgressBar) rootView.findViewById(R.id.progressBar1);

		list_name = new ArrayList<String>();
		list_path = new ArrayList<String>();
		list_date = new ArrayList<ListItem>();

		list = (StickyListHeadersListView) rootView.findViewById(R.id.listSticky);

		// LoadList starts before mMemoryCache exists. The cache is only reached from getView,
		// which runs on the UI thread after this method has returned.
		new LoadList().execute("");

		// Heap limit in kilobytes; with a 64 MB heap this is 65536, giving a cacheSize of 8192 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		LOG.i("Max Memory", "Max " + maxMemory + " my " + cacheSize);
		// sizeOf reports kilobytes, so entries are counted in the same unit as cacheSize.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
					return bitmap.getByteCount() / 1024;
				else
					return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;

			}
		};

		setHasOptionsMenu(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header TextView added in LoadList, so data rows start at 1 and
				// map to adapter index position - 1.
				if (position > 0) {
					ListItem item = (ListItem) list.getAdapter().getItem(position-1);
					DetailPage details = new DetailPage(item.getNumber(), item.getType(), item.getPath(),
							item.getDateToString(), item.getDur());

					Intent intent = new Intent(getActivity(), PlayerActivity.class);
					intent.putExtra("getdata", details);
					startActivity(intent);
				}

			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					ListItem item = (ListItem) list.getAdapter().getItem(position-1);
					DetailPage details = new DetailPage(item.getNumber(), item.getType(), item.getPath(),
							item.getDateToString(), item.getDur());

					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("details", details);
					// Request code 111 is matched in onActivityResult, where an OK result reruns
					// the current filter.
					startActivityForResult(intent, 111);
				}
				// Returns true so the long press counts as handled, even on the header row.
				return true;
			}
		});
		
		setAds(rootView);

		return rootView;
	}

	public void update() {

	}

	/**
	 * Shows or hides the loading bar, and does nothing if the layout gave no bar.
	 */
	private void changeBar(boolean value) {
		if (bar != null)
			if (value)
				bar.setVisibility(View.VISIBLE);
			else
				bar.setVisibility(View.GONE);
	}
	
	private void setAds(View view) {
		// The banner is only added when Utils.isOnline reports a connection; it fills the width of
		// llAds.
		if (Utils.isOnline(getActivity())) {
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.llAds);
			AdView ads = new AdView(getActivity());
			ads.setAdSize(AdSize.SMART_BANNER);
			ads.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest.Builder adReq = new AdRequest.Builder();
			ads.loadAd(adReq.build());
			layout.addView(ads, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a number. Null bitmaps are skipped because
		// LruCache.put throws on a null value.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		// Returns null on a miss, which makes getView load the photo.
		return mMemoryCache.get(key);
	}

	@SuppressLint("NewApi")
	private void setList() {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		for (int x = 0; x < list_name.size(); x++) {

			String suffName = list_name.get(x).substring(0, list_name.get(x).length() - 4);
			String[] split = suffName.split("_");

			if (split.length > 2) {
				// Fallback kept when both metadata reads fail.
				String dur = "00";
				try {
					mmr.setDataSource(list_path.get(x));
					dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				} catch (Exception e) {
					e.printStackTrace();
					// A single retry with the same path; a second failure is only logged.
					try {
						mmr.setDataSource(list_path.get(x));
						dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				ListItem temp = new ListItem(getActivity(), split[0], split[2], list_path.get(x), split[1], dur);
				String tempDate = Misc.getTimeAgo(split[1], context);
				temp.setTimesAgo(tempDate);
				list_date.add(temp);
			}

		}

		// One retriever serves every file and is released once after the loop.
		Utils.release(mmr);

	}

	@SuppressLint("NewApi")
	private ArrayList<ListItem> returnList() {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		ArrayList<ListItem> temPList = new ArrayList<ListItem>();
		for (int x = 0; x < list_name.size(); x++) {

			String suffName = list_name.get(x).substring(0, list_name.get(x).length() - 4);

			String[] split = suffName.split("_");

			if (split.length > 2) {

				String dur = "00";
				try {
					mmr.setDataSource(list_path.get(x));
					dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						mmr.setDataSource(list_path.get(x));
						dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				ListItem temp = new ListItem(context, split[0], split[2], list_path.get(x), split[1], dur);

				String tempDate = Misc.getTimeAgo(split[1], context);
				temp.setTimesAgo(tempDate);

				temPList.add(temp);
			}

		}

		Utils.release(mmr);

		return temPList;
	}

	/**
	 * Each menu item's id equals its array index, so both arrays share ids 0 to 5 and differ only
	 * in the label at index 6.
	 */
	private String[] menuItems = { "Open", "Delete", "Share", "Call", "Number History", "Contact Detail",
			"Block this number" };

	private String[] menuItemsBlocked = { "Open", "Delete", "Share", "Call", "Number History", "Contact Detail",
			"Remove from Block list" };

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only views whose parent is listSticky get a menu. The menu set depends on whether
		// Database.isExist finds the row's number.
		if (((View) v.getParent()).getId() == R.id.listSticky) {

			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			if (info.position > 0) {
				final ListItem item = list_date.get(info.position-1);
				Database db = new Database(getActivity());
				menu.setHeaderTitle("Select Option");

				if (db.isExist("" + item.getNumber())) {
					for (int i = 0; i < menuItemsBlocked.length; i++) {
						menu.add(Menu.NONE, i, i, menuItemsBlocked[i]);
					}
				} else {
					for (int i = 0; i < menuItems.length; i++) {
						menu.add(Menu.NONE, i, i, menuItems[i]);
					}
				}
			}

		}

		// Clears the selection state of the pressed row view.
		v.setSelected(false);
	}

	@SuppressLint({ "DefaultLocale", "NewApi" })
	private void load_files(File dir) {

		File[] listFile = dir.listFiles();

		if (listFile != null) {
			for (int c = 0; c < listFile.length; c++) {

				if (listFile[c].isDirectory())
					load_files(listFile[c]);
				else {
					if (listFile[c].getName().toLowerCase().endsWith(".amr") && listFile[c].length() > 2000) {

						list_name.add(listFile[c].getName());
						list_path.add(listFile[c].getAbsolutePath());
					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showFilterDialog(final Activity context) {
		final CharSequence[] items = { "All Call", "Incoming", "Outgoing" };

		AlertDialog.Builder builder;
		// Before Honeycomb the builder takes no theme argument, so the theme is applied through a
		// ContextThemeWrapper.
		if (Misc.SDK < Build.VERSION_CODES.HONEYCOMB) {
			ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.MyTheme);
			builder = new AlertDialog.Builder(ctw);

		} else {
			builder = new AlertDialog.Builder(context, R.style.MyTheme);

		}
		builder.setTitle("Filter By");

		builder.setSingleChoiceItems(items, itemSelectedFilter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Picking the filter already in use only closes the dialog. Any other pick stores
				// the index and starts filterAsync.
				if (itemSelectedFilter == item) {
					dialog.dismiss();
				} else {
					itemSelectedFilter = item;
					new filterAsync(item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "data");

					dialog.dismiss();
				}

			}
		});
		Dialog dialog = builder.create();
		// Transparent window background, so only the themed dialog content is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	@SuppressLint("NewApi")
	private void showSortDialog(final Activity context) {
		final CharSequence[] items = { "Date/Time", "Number/Name", "Duration/Size" };

		final Prefs prefs = new Prefs(context);

		int itemSelected = prefs.getValueInt("sortbyKey");

		AlertDialog.Builder builder;
		if (Misc.SDK < Build.VERSION_CODES.HONEYCOMB) {
			ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.MyTheme);
			builder = new AlertDialog.Builder(ctw);

		} else {
			builder = new AlertDialog.Builder(context, R.style.MyTheme);

		}
		builder.setTitle("Sort By");

		builder.setSingleChoiceItems(items, itemSelected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				prefs.openEditor();
				prefs.set("sortbyKey", item);
				prefs.closeEditor();
				sortList();
				dialog.dismiss();

			}
		});
		Dialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sortList() {

		// THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
		// AsyncTasks on the serial default.
		new sortAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "data");

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void filterList() {

		new filterAsync(itemSelectedFilter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "data");

	}

	/**
	 * Runs on filterAsync's background thread. It clears both path lists, then walks with the
	 * incoming loader for 1, the outgoing loader for 2, or the full loader for any other value.
	 */
	private void filterList(int num) {
		File dir = new File(Misc.dirShow);
		list_name.clear();
		list_path.clear();
		if (num == 1) {
			load_files_incomming(dir);
		} else if (num == 2)
			load_files_outgoing(dir);
		else
			load_files(dir);

		final ArrayList<ListItem> temPList = returnList();
		// Sorting by ListItem's own ordering and then reversing leaves the list in descending
		// order.
		Collections.sort(temPList);
		Collections.reverse(temPList);

		// Views may only be touched on the UI thread, so the adapter swap is posted there. The
		// shown list may still rest on list_date, so it is cleared there too, right before the swap.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				list_date.clear();
				// This local adapter shadows the field, so the field still refers to the first
				// load's adapter.
				MyAdapter adapter = new MyAdapter(getActivity(), temPList);

				SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
				StickyListHeadersAdapterDecorator decorator = new StickyListHeadersAdapterDecorator(animationAdapter);
				// The adapter chain is MyAdapter inside the swing animation inside the
				// sticky-header decorator; the wrapper lets the decorator drive the list.
				decorator.setListViewWrapper(new StickyListHeadersListViewWrapper(list));
				list.setAdapter(decorator);

			}
		});

	}

	@SuppressLint("DefaultLocale")
	private void load_files_incomming(File dir) {

		File[] listFile = dir.listFiles();

		if (listFile != null) {
			for (int c = 0; c < listFile.length; c++) {

				if (listFile[c].isDirectory())
					load_files_incomming(listFile[c]);
				else {
					if (listFile[c].getName().toLowerCase().endsWith(".amr") && listFile[c].length() > 2000) {

						String suffName = listFile[c].getName().substring(0, listFile[c].getName().length() - 4);

						String[] split = suffName.split("_");

						if (split.length > 2 && split[2].contains("1")) {
							list_name.add(listFile[c].getName());
							list_path.add(listFile[c].getAbsolutePath());
						}
					}
				}
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void load_files_outgoing(File dir) {

		File[] listFile = dir.listFiles();

		if (listFile != null) {
			for (int c = 0; c < listFile.length; c++) {

				if (listFile[c].isDirectory())
					load_files_outgoing(listFile[c]);
				else {
					if (listFile[c].getName().toLowerCase().endsWith(".amr") && listFile[c].length() > 2000) {

						String suffName = listFile[c].getName().substring(0, listFile[c].getName().length() - 4);

						String[] split = suffName.split("_");

						if (split.length > 2 && split[2].contains("2")) {
							list_name.add(listFile[c].getName());
							list_path.add(listFile[c].getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/**
	 * Shows a progress dialog, runs filterList(filter) on a worker thread and dismisses the dialog
	 * afterwards. The list swap is posted to the UI thread from inside filterList.
	 */
	class filterAsync extends AsyncTask<Object, Object, ArrayList<ListItem>> {
		int filter;
		ProgressDialog dilog;
		public filterAsync(int number) {
			filter=number;
		}
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		protected void onPreExecute() {

			// THEME_DEVICE_DEFAULT_DARK needs API 14, and an SDK above HONEYCOMB_MR2 (13)
			// guarantees that.
			if (new Prefs(getActivity()).isDarkTheme() && Misc.SDK > Build.VERSION_CODES.HONEYCOMB_MR2)
				dilog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
			else
				dilog = new ProgressDialog(getActivity());
			dilog.setTitle("Filter");
			dilog.setMessage("Please wait... ");
			dilog.show();

			super.onPreExecute();
		}

		@Override
		protected ArrayList<ListItem> doInBackground(Object... params) {
			filterList(filter);

			// A null result is fine, because onPostExecute only dismisses the dialog.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(final ArrayList<ListItem> result) {
			super.onPostExecute(result);
			dilog.dismiss();

		}

	}

	/**
	 * Re-parses the names already in list_name and list_path without walking the directory again,
	 * so the last load's or filter's file set is what gets sorted.
	 */
	class sortAsync extends AsyncTask<Object, Object, ArrayList<ListItem>> {
		ProgressDialog dilog;
		
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		protected void onPreExecute() {
			if (new Prefs(getActivity()).isDarkTheme() && Misc.SDK > Build.VERSION_CODES.HONEYCOMB_MR2)
				dilog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
			else
				dilog = new ProgressDialog(getActivity());
			dilog.setTitle("Sorting");
			dilog.setMessage("Please wait... ");
			dilog.show();

			super.onPreExecute();
		}

		@Override
		protected ArrayList<ListItem> doInBackground(Object... params) {
			final ArrayList<ListItem> temPList = returnList();
			Collections.sort(temPList);
			Collections.reverse(temPList);

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The shown list may still rest on list_date: cleared right before the swap.
					list_date.clear();
					MyAdapter adapter = new MyAdapter(getActivity(), temPList);

					SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
					StickyListHeadersAdapterDecorator decorator = new StickyListHeadersAdapterDecorator(animationAdapter);
					decorator.setListViewWrapper(new StickyListHeadersListViewWrapper(list));
					list.setAdapter(decorator);

				}
			});

			// The returned list is only passed to onPostExecute, which dismisses the dialog.
			return temPList;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(final ArrayList<ListItem> result) {
			super.onPostExecute(result);
			dilog.dismiss();

		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Only an OK result for request 111 (the details screen) triggers a reload with the
		// current filter.
		if (reqCode == 111 && resultCode == Activity.RESULT_OK) {
			filterList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Menu items are added only while NavigationDrawer.isDrawer() is false.
		if (!NavigationDrawer.isDrawer())
			inflater.inflate(R.menu.my_menu, menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false while the drawer is active, leaving the item unhandled here.
		if (NavigationDrawer.isDrawer())
			return false;

		int id = item.getItemId();

		if (id == R.id.action_sortby) {
			showSortDialog(getActivity());

		} else if (id == R.id.action_filterby) {
			showFilterDialog(getActivity());
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		AutoTextView2 name;
		TextView dur, inout, time;
		CircleImageView image;
	}

	private class HeaderViewHolder {
		TextView text, text2;
	}

	private class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
		private ArrayList<ListItem> arrayList;
		private Activity context;
		/**
		 * Scratch reference overwritten by getView, getHeaderView and getHeaderId on every call.
		 */
		private ListItem item = null;

		public MyAdapter(Activity context, ArrayList<ListItem> arraylist) {
			super();
			this.context = context;
			this.arrayList = arraylist;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@SuppressLint({ "NewApi", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_history, null);

				holder.name = (AutoTextView2) convertView.findViewById(R.id.tv_name);
				holder.dur = (TextView) convertView.findViewById(R.id.tv_dur);
				holder.inout = (TextView) convertView.findViewById(R.id.tv_in_out);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.image = (CircleImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			item = arrayList.get(position);

			String number = item.getNumber();

			// The contact name is looked up on every bind, including for recycled rows.
			String name = Utils.getContactName(getActivity(), number);

			holder.name.setText(name);
			// On a cache miss the photo comes from Utils.getContactPhoto and is then offered to
			// the cache.
			Bitmap bitmap = getBitmapFromMemCache(number);
			if (bitmap == null)
				bitmap = Utils.getContactPhoto(getActivity(), number);

			holder.image.setImageBitmap(bitmap);

			addBitmapToMemoryCache(number, bitmap);

			String date = item.getDateToString();
			holder.time.setText(date);

			String type = item.getType();

			holder.inout.setText("");
			// "1" is checked first, so a type containing both digits gets the incoming background.
			if (type.contains("1")) {
				holder.inout.setBackgroundResource(R.drawable.recive);

			} else if (type.contains("2")) {
				holder.inout.setBackgroundResource(R.drawable.outgoing);
			}

			if (new Prefs(getActivity()).isDarkTheme())
				holder.dur.setTextColor(Color.GRAY);

			// The duration string is parsed as milliseconds; the fallback "00" parses to 0, and a
			// non-numeric value throws NumberFormatException.
			holder.dur.setText(Utils.miliToSec(Long.valueOf(item.getDur())));

			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();

				convertView = inflater.inflate(R.layout.list_header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.textView1Header);
				holder.text2 = (TextView) convertView.findViewById(R.id.textView1Header2);

				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			item = arrayList.get(position);

			// The header shows the first ten characters of the date string, so that string must
			// hold at least ten characters.
			String headerText = item.getDateToString().substring(0, 10);
			holder.text.setText(headerText);
			holder.text2.setText(item.getTimesAgo());

			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			item = arrayList.get(position);
			// The header id is the first ten characters with "/" removed, parsed as a long:
			// "12/34/5678" gives 12345678. Rows with an equal prefix share one header.
			return Long.parseLong(item.getDateToString().substring(0, 10).replace("/", ""));
		}

		public ArrayList<ListItem> getData() {
			return arrayList;
		}
	}

	private void toast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * First load: walks the full directory, fills and sorts list_date, and builds the adapter kept
	 * in the field.
	 */
	private class LoadList extends AsyncTask<String, Integer, MyAdapter> {

		@Override
		protected void onPreExecute() {
			changeBar(true);
			super.onPreExecute();
		}

		@Override
		protected MyAdapter doInBackground(String... params) {
			try {
				File tempDir = new File(Misc.dirShow);
				list_name.clear();
				list_path.clear();
				load_files(tempDir);
				setList();

				Collections.sort(list_date);
				Collections.reverse(list_date);

				adapter = new MyAdapter(getActivity(), list_date);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception yields null, and onPostExecute then adds no header or adapter and
				// only hides the bar.
				return null;
			}
			return adapter;
		}

		@Override
		protected void onPostExecute(MyAdapter result) {
			super.onPostExecute(result);

			if (result != null) {
				// This header TextView is the row at position 0 that the click handlers skip. Its
				// text shows no_recordings when nothing was loaded.
				TextView tv = new TextView(getActivity());
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				
				if (list_date.size() == 0) {
					tv.setText(R.string.no_recordings);
					list.addHeaderView(tv);

				} else {
					tv.setText(R.string.list_header);
					list.addHeaderView(tv);

				}

				SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(result);
				StickyListHeadersAdapterDecorator decorator = new StickyListHeadersAdapterDecorator(animationAdapter);
				decorator.setListViewWrapper(new StickyListHeadersListViewWrapper(list));
				list.setAdapter(decorator);
			}

			// Hidden whether or not the load succeeded.
			changeBar(false);
		}

	}

}
