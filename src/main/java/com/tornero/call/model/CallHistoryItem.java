/*
 * Holds one call log entry: number, direction, timestamp and duration string. Items sort newest
 * first by dateTime, and setDateTime can replace the timestamp by parsing a ddMMyy-HHmmss string.
 */
package com.tornero.call.model;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CallHistoryItem implements Comparable<CallHistoryItem> {
	String number;
	String time;
	Date dateTime;
	Long d;
	String path;
	String inOut;
	String date;
	String dur;
	Context context;
	
	public CallHistoryItem(Context c,String number,String inOut,Date date_time,String duration) {
		this.context=c;
		this.number = number;
		this.dateTime = date_time;
		this.inOut=inOut;
		this.dur=duration;
		

	}

	

	public void setDateTime(String d) {

        Log.d("date", ""+d);

		// If the string does not match the pattern, parsing throws and the error is printed.
		// dateTime then becomes null, though the raw string is still kept in date.
		SimpleDateFormat f = new SimpleDateFormat("ddMMyy-HHmmss");
		Date d1 = null;
		try {
			d1 = f.parse(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.dateTime = d1;
		if (d1 != null)
        Log.d("date2", ""+ DateFormat.format("dd/MM/yyyy  HH:mm:ss",d1).toString());
		setDateToString(d);

	}
    public Date getDateTime() {
        return dateTime;
    }

    public void setDateToString(String s) {

        this.date = s;

    }

    public String getDateToString() {

            return DateFormat.format("dd/MM/yyyy  HH:mm:ss", dateTime).toString();

    }
	public String getName() {
		return number;
	}


	public void setName(String number) {
		this.number = number;
	}


	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDur() {
		return dur;
	}



	/**
	 * Parses the duration string as a number, so a non-numeric dur throws NumberFormatException.
	 */
	public long getDur2() {
		return Long.valueOf(dur);
	}
	
	public void setDur(String dur) {
		this.dur = dur;
	}

	

	public String getInOut() {
		return inOut;
	}



	public void setInOut(String inOut) {
		this.inOut = inOut;
	}



	/**
	 * Compares the other item's date to this one's, reversing the natural order, so an entry at
	 * 10:00 sorts before one at 09:00.
	 */
	@Override
	public int compareTo(CallHistoryItem another) {
		return another.getDateTime().compareTo(getDateTime());
	}

}
