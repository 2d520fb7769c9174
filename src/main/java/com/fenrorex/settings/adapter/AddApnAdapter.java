/*
 * List adapter that shows each AddApnEntity as a name and value row, reusing inflated rows through
 * a holder kept in the view tag.
 */
package com.fenrorex.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.entity.AddApnEntity;

import java.util.List;

public class AddApnAdapter extends BaseAdapter{
	private Context context;
	private List<AddApnEntity> apnList;

	public AddApnAdapter(Context context,List<AddApnEntity> apnList) {
		this.context=context;
		this.apnList=apnList;
	}
	
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested from getView in that case.
		return apnList!=null?apnList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return apnList!=null?apnList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; no stable ids are provided.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddApnEntity entity=apnList.get(position);
		ApnViewHolder holder=null;
		// A fresh row is inflated and its two text views cached in a holder; a recycled row reuses
		// that holder, and both texts are overwritten on each bind.
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_addapn, null);
			holder = new ApnViewHolder();
			holder.nameView = convertView.findViewById(R.id.tv_name);
			holder.valueView = convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		}else{
			holder=(ApnViewHolder) convertView.getTag();
		}
		holder.nameView.setText(entity.getName());
		holder.valueView.setText(entity.getValue());
		return convertView;
	}
	class ApnViewHolder {
		TextView nameView;
		TextView valueView;
	}
}
