package com.tornero;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Misc {

	/**
	 * Folder on external storage that CallService records into and the lists read from.
	 */
	public static String dirShow = Environment.getExternalStorageDirectory() + "/CallRecorder";

	public static int SDK = Build.VERSION.SDK_INT;

	private Misc() {

	}

	/**
	 * Takes the date part of a recording's file name, for example 050312-083015. Returns "" when
	 * it does not parse.
	 */
	public static String getTimeAgo(String date, Context c) {
		if (date == null)
			return "";
		// Parsed the same way as ListItem parses it, so the header date and this text agree.
		SimpleDateFormat f = new SimpleDateFormat("ddMMyy-HHmmss");
		Date d;
		try {
			d = f.parse(date);
		} catch (Exception e) {
			return "";
		}
		return getTimeAgo(d, c);
	}

	/**
	 * Text for the list headers: "just now", "5 minutes ago", "3 hours ago", "yesterday",
	 * "4 days ago", then months and years. A date in the future reads as "just now".
	 */
	public static String getTimeAgo(Date date, Context c) {
		if (date == null)
			return "";

		long diff = System.currentTimeMillis() - date.getTime();

		if (diff < DateUtils.MINUTE_IN_MILLIS) {
			return "just now";
		} else if (diff < DateUtils.HOUR_IN_MILLIS) {
			return ago(diff / DateUtils.MINUTE_IN_MILLIS, "minute");
		} else if (diff < DateUtils.DAY_IN_MILLIS) {
			return ago(diff / DateUtils.HOUR_IN_MILLIS, "hour");
		} else if (diff < 2 * DateUtils.DAY_IN_MILLIS) {
			return "yesterday";
		}

		long days = diff / DateUtils.DAY_IN_MILLIS;
		if (days < 30)
			return ago(days, "day");
		else if (days < 365)
			return ago(days / 30, "month");
		else
			return ago(days / 365, "year");
	}

	private static String ago(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s") + " ago";
	}

	public static void showToast(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}

}
