/*
 * List adapter of strings with a checkbox per row, whose ticks come from a position-keyed map
 * filled with false at construction. The map is static, so each new adapter replaces it, and
 * getCheckedStates() returns the states of the adapter built last.
 */
package com.fenrorex.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrorex.settings.R;

import java.util.HashMap;
import java.util.List;

public class CheckListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private List<String> items;
	/**
	 * Keys are positions 0 to size-1 of the items present when the adapter was built.
	 */
	private static HashMap<Integer, Boolean> checkedStates;

	public CheckListAdapter(Context context,
			List<String> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		checkedStates = new HashMap<>(); // 用于记录每一项的选中状态
		initCheckedStates();
	}

	private void initCheckedStates() {
		for (int i = 0; i < items.size(); i++) {
			getCheckedStates().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		CheckListViewHolder holder;
		if (convertView == null) {
			holder = new CheckListViewHolder();
			convertView = inflater.inflate(R.layout.item_selectdouble, null);
			holder.nameView = convertView.findViewById(R.id.item_text);
			holder.checkBox = convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (CheckListViewHolder) convertView.getTag();
		}
				holder.nameView.setText(items.get(position));
				// The box is reset from the map on each bind, so a recycled row does not keep the
				// tick of the item it showed before; a tick persists only if it is written into
				// the map.
				holder.checkBox.setChecked(getCheckedStates().get(position));
				
		return convertView;
	}

	public static HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	public static class CheckListViewHolder {
		public TextView nameView;
		public CheckBox checkBox;
	}


}
