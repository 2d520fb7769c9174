package com.fenrorex.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.entity.SettingEntity;
import com.fenrorex.settings.utils.SettingsPrefs;
import com.fenrorex.settings.utils.SmsUtils;

import java.util.List;

/**
 * Settings rows; the badge view shows either the upgrade flag or the unread SMS count.
 */
public class SettingsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SettingEntity> items;

    public SettingsAdapter(Context context, List<SettingEntity> list) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Replaces the list reference and asks the list view to redraw.
     */
    public void setItems(List<SettingEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        SettingsViewHolder holder;
        // Read before the holder is set up; the list must be non-null whenever rows are bound.
        SettingEntity item = items.get(i);
        if (view == null) {
            holder = new SettingsViewHolder();
            view = inflater.inflate(R.layout.page_settings_list_item, null);
            holder.nameView = view.findViewById(R.id.setting_item);
            holder.upgradeView = view.findViewById(R.id.setting_upgrade);
            holder.iconView = view.findViewById(R.id.item_img);
            view.setTag(holder);
        } else {
            holder = (SettingsViewHolder) view.getTag();
        }
        holder.nameView.setText(item.getName());
        holder.iconView.setImageResource(item.getImgId());

        // Special rows are found by their shown name, so an item's name must equal these string
        // resources exactly or its badge never appears.
        if (context.getString(R.string.setting_item_fw_update).equals(item.getName())) {
            if (SettingsPrefs.getInstance(context).isUpgradeEnable()) {
                holder.upgradeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the badge's space so row layout stays the same. Every branch
                // sets visibility because views are recycled.
                holder.upgradeView.setVisibility(View.INVISIBLE);
            }
        } else if (context.getString(R.string.setting_item_sms).equals(item.getName())) {
            // The unread count is queried again on every bind of the SMS row.
            int unReadCount = SmsUtils.getUnreadCount(context);
            if (unReadCount > 0) {
                holder.upgradeView.setVisibility(View.VISIBLE);
                holder.upgradeView.setText(String.valueOf(unReadCount));
            } else {
                holder.upgradeView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.upgradeView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public final class SettingsViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView upgradeView;

    }
}
