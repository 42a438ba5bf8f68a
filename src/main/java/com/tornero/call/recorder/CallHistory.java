/*
 * Shows the call-log entries for one phone number, passed in the "num" extra, as a list grouped
 * under sticky date headers. onCreate builds the toolbar, banner and interstitial ads and an empty
 * call_list. It then starts a CursorLoader over CallLog rows matching the static number: directly
 * below API 23, or after the permission grant from API 23 on. onLoadFinished refills call_list,
 * sorts it, puts the count in the title and notifies the inner HistoryAdapter, which wraps the
 * same list and looks up a contact name and photo for each row as it is drawn. Pressing back shows
 * the interstitial when it has finished loading.
 */
package com.tornero.call.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tornero.LOG;
import com.tornero.Misc;
import com.tornero.Prefs;
import com.tornero.Utils;
import com.tornero.call.model.CallHistoryItem;
import com.tornero.views.AutoTextView2;
import de.hdodenhof.circleimageview.CircleImageView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Uses the LoaderManager callbacks, so the call-log query runs off the main thread and its cursor
 * is handed back again after a configuration change.
 */
public class CallHistory extends Base implements LoaderManager.LoaderCallbacks<Cursor>{
	
	

	Context context;
	Prefs prefs;
	
	/**
	 * Static, so each launch overwrites it. onCreateLoader reads it as the single selection
	 * argument for "number=?".
	 */
	static String number;	
	Toolbar toolbar;
	int barColor, textColor,	barColorDefault = 0xFF3B4345;
	InterstitialAd ad;
	/**
	 * The one list shared with HistoryAdapter. onLoadFinished changes it in place rather than
	 * replacing it, so the adapter built over this reference sees the new rows after
	 * notifyDataSetChanged.
	 */
	ArrayList<CallHistoryItem> call_list;
	HistoryAdapter adapter;
	StickyListHeadersListView listView;
	static final int LODER_CALL = 123;

	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 

		setTheme(this); 
		setContentView(R.layout.call_history_activity);
		
		
		toolbar = (Toolbar) findViewById(R.id.tool_bar2);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		// Created before the adapter wraps it at the end of onCreate, and before any loader
		// callback can fill it.
		call_list=new ArrayList<>();
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onBackPressed();
			}
		});
		
	
		toolbar.setTitle("Call History");
		setSupportActionBar(toolbar); 
		
		
		context=CallHistory.this;
		
		prefs=new Prefs(CallHistory.this);
				
		number=getIntent().getStringExtra("num");
		
		// Without a number there is nothing to select, so the screen is finished.
		if (number == null || number.isEmpty()) {
			finish();
		}
		
		// The interstitial starts loading now, so it may be ready by the time back is pressed;
		// onBackPressed shows it only if isLoaded() is true.
		ad = new InterstitialAd(this);
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest.Builder adReq = new AdRequest.Builder();
        ad.loadAd(adReq.build());
        
		
		listView=(StickyListHeadersListView) findViewById(R.id.listStickyHistory);
		
        
		textColor=  prefs.getValueInt("themeTextKey");

		// A stored value of 0 is taken as no saved theme text colour, so the colour resource
		// default is used.
		if(textColor==0){
			textColor= this.getResources().getColor(R.color.my_default_text);
		}

		// From API 23 the loader starts only once checkPermision hears the call log may be read,
		// so no query runs before the grant.
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1)
			getSupportLoaderManager().initLoader(LODER_CALL, null, this);

		ads();
		// The adapter gets the same call_list reference, so later changes to the list appear
		// without building a new adapter.
		adapter=new HistoryAdapter(CallHistory.this, call_list);
		listView.setAdapter(adapter);


		// On API 23 and up this is what starts the loader. Below that the loader was already
		// started above and this call does nothing.
		checkPermision();
	}

	private void loadAcync(){
		new AsyncTask<String, Integer, HistoryAdapter>() {
			@Override
			protected HistoryAdapter doInBackground(String... params) {
				call_list=new ArrayList<>();
				return new HistoryAdapter(CallHistory.this,call_list);
			}

			@Override
			protected void onPostExecute(HistoryAdapter al) {
				if(al!=null){
					listView.setAdapter(al);
				}
			}

		}.execute("");

	}
	/**
	 * Only permissionGranted starts the loader. A denial leaves call_list empty and the list
	 * blank.
	 */
	private void checkPermision(){
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){

			askCompactPermissions(PERMISSIONS, new PermissionCallback() {

				@Override
				public void permissionGranted() {
					getSupportLoaderManager().initLoader(LODER_CALL, null, CallHistory.this);

				}

				@Override
				public void permissionDenied() {

				}
			});
		}

	}

	/**
	 * The banner loads only when Utils.isOnline reports a connection. Otherwise it is set to GONE,
	 * so it takes no layout space.
	 */
	private void ads(){
		AdView ads=(AdView) findViewById(R.id.Ads1);
		boolean flag=Utils.isOnline(CallHistory.this);
		if(flag){
			AdRequest.Builder adReq = new AdRequest.Builder();
			ads.loadAd(adReq.build());
		}else{
			ads.setVisibility(View.GONE);
		}

	}
	/**
	 * Formats a duration as [h:]m:ss, with seconds padded to two digits but minutes not padded.
	 * Example: 3,725,000 ms gives hours 1, minutes (3,725,000 % 3,600,000) / 60,000 = 2 and
	 * seconds 125,000 % 60,000 / 1000 = 5, so "1:2:05". 65,000 ms has no hour part and gives
	 * "1:05".
	 */
	public static String miliToSec(long milliseconds) { 
        String finalTimerString = "";
        String secondsString = "";
        // Convert total duration into time  
           int hours = (int)( milliseconds / (1000*60*60));
           int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
           int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
           // Add hours if there 
           if(hours > 0){
               finalTimerString = hours + ":";
           }
           // Prepending 0 to seconds if it is one digit 
           if(seconds < 10){ 
               secondsString = "0" + seconds;
           }else{
               secondsString = "" + seconds;
           } 
           finalTimerString = finalTimerString + minutes + ":" + secondsString;
        // return timer string 
        return finalTimerString;
    }
	
	/**
	 * Every menu item, including the toolbar home button, is treated as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
	
	/**
	 * The array is passed as the selection arguments, so its first element fills the "number = ?"
	 * placeholder. Only the first matching row's _ID is read, and that single row is deleted
	 * through its item URI.
	 */
	public void DeleteCallLogByNumber(String[] number) {
		        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number = ? ", number, "");
		        if (cursor.moveToFirst()) {
		        int numberOfRowToDelete = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
		        getContentResolver().delete(Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, String.valueOf(numberOfRowToDelete)), "", null);
		        }
		        cursor.close();
		    
		}


	/**
	 * Only LODER_CALL builds a loader; any other id returns null. Rows come back ordered by the
	 * DATE column and are re-sorted in onLoadFinished.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		String selection="number=?";
        switch (id) {
        case LODER_CALL:
        	LOG.i("Call History page Loader start");
			cursorLoader = new CursorLoader(this, CallLog.Calls.CONTENT_URI, null,selection, new String[]{number}, android.provider.CallLog.Calls.DATE);
            break;
        }
        return cursorLoader;
    }
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LOG.i("Call History page Loader finished");
		
        // These locals hold column indexes. This number shadows the static phone number field
        // within the method.
        int number =cursor.getColumnIndex(CallLog.Calls.NUMBER);
        int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
        int date = cursor.getColumnIndex(CallLog.Calls.DATE);
        int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);

		// The loader owns the cursor and may hand the same one again (a new screen after
		// rotation) or a new one (the call log changed): read it from the start into an empty list.
		cursor.moveToPosition(-1);
		call_list.clear();
		while (cursor.moveToNext()) {

        	String phNumber = cursor.getString(number);
            String callTypeCode = cursor.getString(type);
            String callDate = cursor.getString(date);
            // CallLog stores DATE as epoch milliseconds in text form, so it is parsed to a long
            // for the Date.
            Date callDayTime = new Date(Long.valueOf(callDate));
            String callDuration = cursor.getString(duration);
            String dir = "";
            // A type other than the three below leaves dir empty, and getView then clears the
            // row's direction text and mark.
            int dircode = Integer.parseInt(callTypeCode);
            // "1" marks outgoing, "2" incoming and "3" missed calls in the adapter
            switch (dircode) {
            case CallLog.Calls.INCOMING_TYPE:
                dir = "2";
                break;

            case CallLog.Calls.OUTGOING_TYPE:
                dir = "1";
                break;

            case CallLog.Calls.MISSED_TYPE:
                dir = "3";
                break;
             }
            // CallLog DURATION is in seconds, so it is scaled to milliseconds for miliToSec. For
            // example, 125 s becomes 125,000 ms and then "2:05".
            CallHistoryItem item=new CallHistoryItem(getApplicationContext(), phNumber, dir, callDayTime, miliToSec(Long.valueOf(Integer.valueOf(callDuration)*1000)));
            call_list.add(item);
            LOG.d("Adapter1", "added"+item.getDateToString()+" size="+call_list.size());
            
            // Updates the title once per row. The toolbar title below sets the final count again
            // once the loop ends.
            getSupportActionBar().setTitle("Call History   ("+call_list.size()+")");
        }
       
       
        // Uses CallHistoryItem's natural ordering, so the order shown is whatever its compareTo
        // defines, not the cursor's DATE order.
        Collections.sort(call_list);

		if(toolbar!=null){
			toolbar.setTitle("Call History   ("+call_list.size()+")");
			setSupportActionBar(toolbar);
		}

		// Notifies the adapter and sets it on the list again, so the sticky headers are rebuilt
		// from the re-sorted rows.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Nothing is cleared here, so call_list keeps the rows from the last load.
		LOG.i("Call History page Loader reset");
	}
	
	/**
	 * Get Name from contact list for a phone number. Returns "" when no contact matches
	 * and null when the lookup query fails.
	 */
	private String getContactName(Context context, String phoneNumber) {
	    ContentResolver cr = context.getContentResolver();
	    // Uri.encode keeps characters such as '+' or '#' in the number intact inside the path
	    // segment of the phone-lookup filter URI.
	    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	                                   Uri.encode(phoneNumber));
	    Cursor cursor =
	        cr.query(uri, new String[] {ContactsContract.Data.DISPLAY_NAME}, null, null, null);
	    if (cursor == null) {
	        return null;
	    }
	    String contactName = null;
	    if (cursor.moveToFirst()) {
	        contactName = cursor.getString(
	            cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
	    }else{
	    	contactName="";
	    }

	    if(cursor != null && !cursor.isClosed()) {
	        cursor.close();
	    }

	    return contactName;
	}
	
	
	/**
	 * Returns the contact's photo, or the ic_profile_pic drawable when no contact matches, the
	 * contact has no photo stream or decoding throws. The stream is closed in the finally block.
	 */
	private Bitmap getContactPhoto(Context context,String number) {
	      String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };
	      
	      // Encode the phone number and build the filter URI
	      Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
	      
	      // Look up the contact for this phone number
	      Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
	      Bitmap bmp=null;
	      if (cursor.moveToFirst()) {

			  String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
	          cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	            // The _ID from PhoneLookup is the contact id, so it is appended to
	            // Contacts.CONTENT_URI to open that contact's photo.
	            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
	          InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
	          if (input == null) {
	        	  bmp=BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile_pic);
	          } else {
	        	  try{
	        		  bmp=BitmapFactory.decodeStream(input);
	        	  }catch (Exception e) {
	        		  bmp=BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile_pic);
		    		  e.printStackTrace();
				}finally{
					try{ input.close(); }catch (Exception e) {}
				}
	          }
	      }else{
	    	  bmp=BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile_pic);
	      }
	      cursor.close();
		 return bmp;

	}
	
	/**
	 * Binds rows and date headers over the list it is given. getItemId returns 0 for every
	 * position.
	 */
	private class HistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter{
       
		Activity context;
		ArrayList<CallHistoryItem> list_adapter;
		/**
		 * One shared field reused by getView, getHeaderView and getHeaderId. It holds only the
		 * last row touched.
		 */
		CallHistoryItem item=null;
		boolean longClick;
		int  lastPosition;
		
		@SuppressLint("NewApi")
		public HistoryAdapter(Activity c,ArrayList<CallHistoryItem> list) {
			context= c;
			this.list_adapter=list;
		}
		
		@Override
		public int getCount() {
			return list_adapter.size();
		}

		@Override
		public Object getItem(int position) {
			return list_adapter.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void addItem(CallHistoryItem item){
			list_adapter.add(item);
			notifyDataSetChanged();
		}
		
		public ArrayList<CallHistoryItem> getData(){
			return list_adapter;
		}

        private class ViewHolder{
            TextView dur,name,inout,time;
            CircleImageView img;
        }
		@SuppressLint("NewApi") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			final ViewHolder holder;       
			// A new row is inflated only when no recycled view is offered. Its child views are
			// cached in the tag so recycled rows skip findViewById.
			if(convertView==null){
				holder=new  ViewHolder();
                convertView=inflater.inflate(R.layout.list_item_history, null);  
			    holder.name=(AutoTextView2) convertView.findViewById(R.id.tv_name);
			    holder.dur=(TextView) convertView.findViewById(R.id.tv_dur);
			    holder.inout=(TextView) convertView.findViewById(R.id.tv_in_out);
			    holder.time=(TextView) convertView.findViewById(R.id.tv_time);
			    holder.img=(CircleImageView)convertView.findViewById(R.id.image);
			    convertView.setTag(holder);
                       
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// item is one shared field reused by getView, getHeaderView and getHeaderId. It
			// only holds the last row touched.
			item=list_adapter.get(position);
			try{
					
				// Each bound row runs two contact queries, one for the name and one for the photo,
				// on the thread that draws the list. With no matching contact the name is "", so
				// the text begins with a space before the number.
				holder.name.setText(getContactName(context, item.getName())+" "+ item.getName());
				holder.dur.setText(item.getDur());
				holder.time.setText(item.getDateToString());
				holder.img.setImageBitmap(getContactPhoto(context,  item.getName()));
				
				// These codes are the ones onLoadFinished stores: "1" outgoing, "2" incoming, "3"
				// missed.
				if(item.getInOut().equals("1")){
					
					holder.inout.setBackgroundResource(R.drawable.outgoing);
					
				}else if(item.getInOut().equals("2")){

					holder.inout.setBackgroundResource(R.drawable.recive);
					
				}else if(item.getInOut().equals("3")){
					holder.inout.setBackgroundResource(R.drawable.miss);
					
				}else{
					holder.inout.setText("");
					holder.inout.setBackgroundResource(0);
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
				lastPosition=position;
				return convertView; 
			
		}
		
		private class HeaderViewHolder {
	        TextView text,text2;
	    }

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
			LayoutInflater inflater = LayoutInflater.from(context);
			final HeaderViewHolder holder;       
			if(convertView==null){
				holder=new  HeaderViewHolder();
                convertView=inflater.inflate(R.layout.list_header, parent,false);  
			    holder.text=(TextView) convertView.findViewById(R.id.textView1Header);
			    holder.text2=(TextView) convertView.findViewById(R.id.textView1Header2);
			    convertView.setTag(holder);
                       
			}else{
				holder = (HeaderViewHolder) convertView.getTag();
			}
			
			item=list_adapter.get(position);
            // The header shows the first 10 characters of the item's date string. getHeaderId
            // groups rows by the same 10 characters, so rows sharing that prefix sit under one
            // header.
            String headerText=item.getDateToString().substring(0, 10);
            holder.text.setText(headerText);
            holder.text2.setText(Misc.getTimeAgo(item.getDateTime(),context));
            LOG.d("header-view-history ", headerText+" pos "+position);
            
            return convertView;
		}
		
		@Override
		public long getHeaderId(int position) {
			item = list_adapter.get(position);
			// Removes the slashes and parses the rest as a long. This needs the first 10
			// characters to be digits and '/' only, or parseLong throws NumberFormatException.
			return Long.parseLong(item.getDateToString().substring(0, 10).replace("/", ""));
		}
		
	}
	
	
	@Override
	public void onBackPressed() {
		
		// When the interstitial has loaded it is shown and the activity is finished.
		// super.onBackPressed runs afterwards either way.
		if(ad!=null){
			if(ad.isLoaded()){
				ad.show();
				finish();
			}
		}
		super.onBackPressed();
	}
	
}
