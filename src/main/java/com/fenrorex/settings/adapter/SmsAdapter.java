/*
 * Backs a list of SMS rows with an optional checkbox per row for multi-selection. getView binds
 * each SMSEntity's address and body, styles read and unread messages differently, and shows the
 * checkbox only while edit mode is on. Toggling a checkbox records that row's position in
 * checkedItems, and getCheckedItems later maps those positions back to entities in smsList.
 * Because selection is stored by position, marks stay tied to indices rather than to messages if
 * the list changes.
 */
package com.fenrorex.settings.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.entity.SMSEntity;

import java.util.ArrayList;
import java.util.List;

public class SmsAdapter extends BaseAdapter {
    private Context context;
    private List<SMSEntity> smsList;
    /**
     * Keyed by list position; a position that was never toggled reads as false.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    /**
     * Read only by getView, so changing it affects rows as they are next bound.
     */
    private boolean editMode = false;

    public SmsAdapter(Context context, List<SMSEntity> list) {
        this.context = context;
        this.smsList = list;
    }

    /**
     * 返回所有选中的短信
     */
    public ArrayList<SMSEntity> getCheckedItems() {

        // Walks every index of smsList in order, so the result keeps list order; e.g. marks at
        // positions 0 and 3 of a five-item list return items 0 and 3.
        ArrayList<SMSEntity> personNoteIds = new ArrayList<>();

        for (int i = 0; i < smsList.size(); i++) {
            if (isItemChecked(i)) {
                personNoteIds.add(smsList.get(i));
            }
        }
        return personNoteIds;
    }


    private void setItemChecked(int position, boolean isChecked) {
        checkedItems.put(position, isChecked);
    }

    private boolean isItemChecked(int position) {
        // SparseBooleanArray.get returns false for an absent key, so unchecked rows and rows never
        // seen look the same.
        return checkedItems.get(position);
    }


    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return smsList != null ? smsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getSms(position);
    }

    public SMSEntity getSms(int position) {
        return smsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the adapter gives no distinct ids.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SmsViewHolder holder;
        if (convertView == null) {
            // Views are built once here and then reused; the holder stored as the tag saves
            // repeated findViewById lookups on recycled rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.sms_item, null);
            holder = new SmsViewHolder();
            holder.numberView = convertView.findViewById(R.id.sms_item_number);
            holder.bodyView = convertView.findViewById(R.id.sms_item_body);
            holder.checkBox = convertView.findViewById(R.id.sms_item_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (SmsViewHolder) convertView.getTag();
        }

        SMSEntity sms = smsList.get(position);
        holder.bodyView.setText(sms.getBody());
        holder.numberView.setText(sms.getAddress());

        // Both branches set the colors and the bold flag, so a recycled row never keeps the
        // previous message's style: read messages are orange at normal weight, unread ones brown
        // with the body fake-bolded.
        if (sms.isRead()) {
            int color = ContextCompat.getColor(context, R.color.settings_orange);
            holder.bodyView.setTextColor(color);
            holder.numberView.setTextColor(color);
            holder.bodyView.getPaint().setFakeBoldText(false);
        } else {
            int color = ContextCompat.getColor(context, R.color.settings_brown);
            holder.bodyView.setTextColor(color);
            holder.numberView.setTextColor(color);
            holder.bodyView.getPaint().setFakeBoldText(true);
        }

        if (isEditMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // 复用的View上旧的监听器不能改动其他位置的选中状态
        holder.checkBox.setOnCheckedChangeListener(null);
        // Restores this position's own state on the reused checkbox before the new listener is
        // attached.
        holder.checkBox.setChecked(isItemChecked(position));
        // The listener captures the final position of this binding, so it writes only to that
        // row's entry.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setItemChecked(position, true);
                } else {
                    setItemChecked(position, false);
                }

            }
        });

        return convertView;
    }

    class SmsViewHolder {
        TextView numberView;
        TextView bodyView;
        CheckBox checkBox;
    }

}
