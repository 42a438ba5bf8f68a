package com.tornero.call.recorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The blocked numbers: calls with these numbers are not recorded. Numbers are kept and compared
 * exactly as given.
 */
public class Database extends SQLiteOpenHelper {

	static final String DB_NAME = "blocklist.db";
	static final int DB_VERSION = 1;

	static final String TABLE = "blocked";
	static final String COL_ID = "_id";
	static final String COL_NUMBER = "number";

	public Database(Context c) {
		super(c, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_NUMBER + " TEXT NOT NULL UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only one version so far
	}

	/**
	 * All blocked numbers, oldest first.
	 */
	public ArrayList<String> getNumbersArray() {
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { COL_NUMBER }, null, null, null, null,
				COL_ID);
		try {
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return numbers;
	}

	public boolean isExist(String number) {
		if (number == null)
			return false;
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { COL_ID }, COL_NUMBER + "=?",
				new String[] { number }, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Blocks the number. Returns the new row id, or -1 when the number was already blocked or
	 * could not be stored.
	 */
	public long add(String number) {
		if (number == null || isExist(number))
			return -1;
		ContentValues values = new ContentValues();
		values.put(COL_NUMBER, number);
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Unblocks the number. Returns how many rows went.
	 */
	public int delete(String number) {
		if (number == null)
			return 0;
		return getWritableDatabase().delete(TABLE, COL_NUMBER + "=?", new String[] { number });
	}

}
