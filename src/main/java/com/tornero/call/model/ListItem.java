package com.tornero.call.model;

import android.content.Context;
import android.text.format.DateFormat;

import com.tornero.Prefs;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ListItem implements Comparable<ListItem>,
		Serializable {

	private static final long serialVersionUID = 7858539285210297812L;
	private String number;
	private String time;
	private Date dateTime;
	private String path;
	private String inOut;
	private String date;
	private String dur;
	private Context context;
	private String timesAgo;

	boolean selected = false;

	public ListItem(Context c, String number, String inOut, String path,
			String date, String duration) {
		this.context = c;
		this.number = number;
		this.time = date;

		this.path = path;
		this.inOut = inOut;
		// A recording whose metadata has no duration gets the unknown duration "00".
		this.dur = duration == null ? "00" : duration;
		// time and the raw date string both hold the constructor's date argument; dateTime is
		// parsed from it.
		setDateTime(time);

	}

	public void setDateTime(String d) {
		SimpleDateFormat f = new SimpleDateFormat("ddMMyy-HHmmss");
		Date d1 = null;
		try {
			d1 = f.parse(d);
		} catch (Exception e) {
			e.printStackTrace();
			// A name without a readable date sorts as the oldest recording.
			d1 = new Date(0);
		}
		this.dateTime = d1;

		setDateToString(d);

	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateToString(String s) {

		this.date = s;

	}

	/**
	 * Reparses the stored raw string, and shows dateTime (the oldest date) if parsing fails. For
	 * example, 050312-083015 becomes 05/03/2012  08:30:15.
	 */
	public String getDateToString() {
		String dateToString = "00";
		SimpleDateFormat f = new SimpleDateFormat("ddMMyy-HHmmss");
		Date d;
		try {
			d = f.parse(date);

			dateToString = DateFormat
					.format("dd/MM/yyyy  HH:mm:ss", d).toString();

		} catch (ParseException e) {
			e.printStackTrace();
			dateToString = DateFormat.format("dd/MM/yyyy  HH:mm:ss", dateTime).toString();
		}

		return dateToString;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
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

	public Long getDur2() {
		return Long.valueOf(dur);
	}

	public void setDur(String dur) {
		this.dur = dur;
	}

	public String getType() {
		return inOut;
	}

	public String getPath() {
		return path;
	}

	public void setType(String inOut) {
		this.inOut = inOut;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getTimesAgo() {
		return timesAgo;
	}

	public void setTimesAgo(String timesAgo) {
		this.timesAgo = timesAgo;
	}

	@Override
	public int compareTo(ListItem another) {

		// The sort field is read from preferences on every comparison. 0 or any unknown value
		// sorts by date, oldest first; 1 sorts by number; 2 sorts by duration. A non-numeric
		// duration fails the duration sort.
		int sortBy = new Prefs(context).getValueInt(Prefs.sortby_key);
		int compareTo;
		switch (sortBy) {
		case 0:
			compareTo = getDateTime().compareTo(
					another.getDateTime());

			break;
		case 1:
			compareTo = getNumber()
					.compareTo(another.getNumber());

			break;
		case 2:
			compareTo = getDur2().compareTo(
					another.getDur2());

			break;

		default:
			compareTo = getDateTime().compareTo(
					another.getDateTime());
			break;
		}

		return compareTo;
	}
}
