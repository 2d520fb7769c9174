/*
 * List adapter that shows each time zone string in a newly built ChoiceTimeZoneLinearLayout.
 */
package com.fenrorex.settings.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrorex.settings.R;
import com.fenrorex.settings.view.ChoiceTimeZoneLinearLayout;

import java.util.List;

public class TimeZoneAdapter extends BaseAdapter{
	private Context context;
	private List<String> items;
	
	public TimeZoneAdapter(Context context,List<String> items) {
		this.context=context;
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items!=null? items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return items!=null?items.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and each row is rebuilt: its second text view is hidden and the
		// settings_btn_sure_orange image set, so every row carries the same image and only the
		// text differs.
		ChoiceTimeZoneLinearLayout layout = new ChoiceTimeZoneLinearLayout(context);
		layout.getTv_name().setVisibility(View.GONE);
		layout.getImg().setImageResource(R.mipmap.settings_btn_sure_orange);
		layout.getTv().setText(items.get(position));
		return layout;
	}

}
