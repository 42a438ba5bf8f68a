package com.tornero;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tornero.call.recorder.CallHistory;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

	private Utils() {

	}

	/**
	 * True while a network is active and connected.
	 */
	public static boolean isOnline(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Display name of the contact with this number. The number itself comes back when no contact
	 * matches, or when the lookup fails (for example without READ_CONTACTS).
	 */
	public static String getContactName(Context c, String number) {
		if (TextUtils.isEmpty(number))
			return number;

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(uri,
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			// When several contacts share the number, the first match is used.
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				if (!TextUtils.isEmpty(name))
					return name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return number;
	}

	/**
	 * Photo of the contact with this number, or null when there is no contact, no photo, or the
	 * lookup fails.
	 */
	public static Bitmap getContactPhoto(Context c, String number) {
		if (TextUtils.isEmpty(number))
			return null;

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = null;
		InputStream input = null;
		try {
			cursor = c.getContentResolver().query(uri,
					new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
			if (cursor == null || !cursor.moveToFirst())
				return null;

			long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
			Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
			input = ContactsContract.Contacts.openContactPhotoInputStream(c.getContentResolver(), contact);
			if (input == null)
				return null;
			// decodeStream gives null for data that is not an image.
			return BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * [h:]m:ss, formatted as the call history formats it.
	 */
	public static String miliToSec(long milliseconds) {
		return CallHistory.miliToSec(milliseconds);
	}

	/**
	 * Frees the retriever; from API 29 release() may throw, and that is only printed.
	 */
	public static void release(MediaMetadataRetriever mmr) {
		try {
			mmr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "[h:]m:ss" of a millisecond string; a missing or unreadable duration shows as 0:00.
	 */
	public static String duration(String dur) {
		try {
			return miliToSec(Long.parseLong(dur.trim()));
		} catch (Exception e) {
			return "0:00";
		}
	}

}
