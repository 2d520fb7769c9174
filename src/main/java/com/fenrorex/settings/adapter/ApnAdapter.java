/*
 * List adapter that shows each APnEntity in a newly built ChoiceLinearLayout, with the entity's
 * name in getTv() and its APN in getTv_name().
 */
package com.fenrorex.settings.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrorex.settings.entity.APnEntity;
import com.fenrorex.settings.view.ChoiceLinearLayout;

import java.util.List;

public class ApnAdapter extends BaseAdapter{
	private Context context;
	private List<APnEntity> apnList;
	
	public ApnAdapter(Context context,List<APnEntity> apnList) {
		this.context=context;
		this.apnList=apnList;
	}

	@Override
	public int getCount() {
		return apnList!=null?apnList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes the list is not null.
		return apnList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each bind builds a new layout.
		ChoiceLinearLayout layout = new ChoiceLinearLayout(context);
		APnEntity entity = apnList.get(position);
		layout.getTv().setText(entity.getName());
		layout.getTv_name().setText(entity.getApn());
		return layout;
	}

}
