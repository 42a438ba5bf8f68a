package com.tornero.call.recorder;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornero.Utils;
import com.tornero.call.model.ListItem;

import java.util.ArrayList;

/**
 * Rows of the Drive and Dropbox upload lists: contact or number, date, duration and a checkbox
 * showing the item's selection. The checkbox takes no clicks, so a tap reaches the list's item
 * click, which toggles the selection.
 */
public class UploadAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ListItem> list;

	public UploadAdapter(Context context, ArrayList<ListItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_upload, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.upload_name);
			holder.date = (TextView) convertView.findViewById(R.id.upload_date);
			holder.dur = (TextView) convertView.findViewById(R.id.upload_duration);
			holder.check = (AppCompatCheckBox) convertView.findViewById(R.id.checkBox_sync);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ListItem item = list.get(position);
		holder.name.setText(Utils.getContactName(context, item.getNumber()));
		holder.date.setText(item.getDateToString());
		holder.dur.setText(Utils.duration(item.getDur()));
		// A recycled row must show this item's selection, not the previous one's.
		holder.check.setChecked(item.isSelected());

		return convertView;
	}

	private class ViewHolder {
		TextView name, date, dur;
		AppCompatCheckBox check;
	}
}
