/*
 * Shows the size of the first storage volume reported by StorageUtil as a three-column grid.
 * getStorageLabels builds a flat list of three captions followed by three formatted sizes, and
 * CapacityAdapter binds one string to each cell. The captions therefore fill the first row and the
 * values line up beneath them. setupActivityComponent wires up the grid layout, the adapter and
 * the divider.
 */
package com.fenrorex.settings.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.utils.NetworkUtils2;
import com.fenrorex.settings.utils.SettingsPrefs;
import com.fenrorex.settings.utils.StorageUtil;
import com.fenrorex.settings.view.recyclerview.GridDivider;

import java.util.ArrayList;
import java.util.List;

public class MainSettingCapacityActivity extends BaseSettingsActivity {

    RecyclerView recyclerView;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_capacity;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_storage_sd;
    }

    @Override
    public void setupActivityComponent() {
        recyclerView = findViewById(R.id.recycleview_int);

        // 创建GridLayoutManager对象。参数(上下文，每行显示多少列)
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // 设置RecyclerView的布局管理器
        recyclerView.setLayoutManager(layoutManager);
        // 设置适配器
        CapacityAdapter adapter = new CapacityAdapter(this, getStorageLabels());
        recyclerView.setAdapter(adapter);
        // 设置Item的间隔
        recyclerView.addItemDecoration(new GridDivider(this, 1, R.color.settings_divider_line));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * @return the three labels followed by total, used and free size of the first storage, if any
     */
    public List<String> getStorageLabels() {
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.setting_item_storage_totalsize));
        items.add(getString(R.string.setting_item_storage_usesize));
        items.add(getString(R.string.setting_item_storage_freesize));
        ArrayList<StorageUtil.StorageInfo> infos = StorageUtil.getStorageInfoList(this);
        // With no storage info, the grid shows only the three captions and no values.
        if (infos == null || infos.size() < 1) {
            return items;
        }
        // Total and free sizes are divided by 1024 twice in long arithmetic before the float step,
        // so the megabyte count is truncated. For 8,000,000,000 bytes this gives 7812500, then
        // 7629, then 7.45 after dividing by 1024.0, shown as 7.45G.
        String sizeStr = NetworkUtils2.formatTwoDecimals(infos.get(0).totalSize / 1024L / 1024L / 1024.0F);
        String s = sizeStr + "G";
        // Used space is total minus free, divided in float at every step, so unlike the other two
        // values it keeps its sub-megabyte part.
        sizeStr = NetworkUtils2.formatTwoDecimals((infos.get(0).totalSize - infos.get(0).freeSize) / 1024.0F / 1024.0F / 1024.0F);
        String s1 = sizeStr + "G";
        sizeStr = NetworkUtils2.formatTwoDecimals(infos.get(0).freeSize / 1024L / 1024L / 1024.0F);
        String s2 = sizeStr + "G";
        // Values are appended in the same order as the captions (total, used, free), so each lands
        // under its matching caption.
        items.add(s);
        items.add(s1);
        items.add(s2);
        return items;
    }

    /**
     * Renders each string of items in its own capacity_item cell, and the adapter position is used
     * directly as the list index.
     */
    class CapacityAdapter extends RecyclerView.Adapter<CapacityAdapter.CapacityViewHolder> {
        private Context context;
        private List<String> items;

        public CapacityAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public CapacityAdapter.CapacityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateCapacityHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CapacityAdapter.CapacityViewHolder holder, int position) {
            onBindCapacityHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty grid rather than a crash.
            return items != null ? items.size() : 0;
        }

        public CapacityViewHolder onCreateCapacityHolder(ViewGroup parent, int viewType) {
            // Passing the parent lets the inflater apply the item root's layout_width and
            // layout_height.
            View view = LayoutInflater.from(context).inflate(R.layout.capacity_item, parent, false);
            return new CapacityViewHolder(view);
        }

        public void onBindCapacityHolder(CapacityViewHolder holder, int position) {
            holder.capacityText.setText(items.get(position));
        }

        class CapacityViewHolder extends RecyclerView.ViewHolder {
            TextView capacityText;

            public CapacityViewHolder(View itemView) {
                super(itemView);

                capacityText = itemView.findViewById(R.id.capacity_tv);
                // When the stored local language equals the set_en string, the text is shrunk to
                // 16 raw pixels; other languages keep the size from the layout. The check runs
                // once per holder, when it is created.
                if (SettingsPrefs.getInstance(context).getLocalLanguage().equals(getString(R.string.set_en))) {
                    capacityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
                }
            }
        }
    }
}
