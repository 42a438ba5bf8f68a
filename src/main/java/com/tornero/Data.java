/*
 * Builds the fixed list of seven recording actions, each a Details with a label, a drawable and an
 * id from 1 to 7 in the order added; every call returns a new list.
 */
package com.tornero;

import com.tornero.call.model.Details;
import com.tornero.call.recorder.R;

import java.util.ArrayList;

public class Data {
	public static ArrayList<Details> getDetailItems() {
		ArrayList<Details> items = new ArrayList<Details>();
		items.add(new Details("Play", R.drawable.play, 1));
		items.add(new Details("Delete", R.drawable.delete, 2));
		items.add(new Details("Share", R.drawable.share, 3));
		items.add(new Details("Call", R.drawable.call, 4));
		items.add(new Details("Call History", R.drawable.history, 5));
		items.add(new Details("Contact Details", R.drawable.details, 6));
		items.add(new Details("Do not record", R.drawable.no_record, 7));
		return items;
	}
}
