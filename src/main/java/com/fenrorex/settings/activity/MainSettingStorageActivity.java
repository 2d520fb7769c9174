/*
 * Storage menu with two rows: position 0 opens MainSettingCapacityActivity with the size grid, and
 * position 1 opens MainSettingStorageClearActivity. createEntries fixes the row order, and the
 * click switch depends on that order, so adding or reordering entries means updating both.
 */
package com.fenrorex.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.adapter.SettingsAdapter;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.entity.SettingEntity;

import java.util.ArrayList;
import java.util.List;

public class MainSettingStorageActivity extends BaseSettingsActivity {

    private ListView listView;
    private SettingsAdapter adapter;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.main_settings;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_storage;
    }

    @Override
    public void setupActivityComponent() {
        listView = findViewById(R.id.list_settings1);
        // The adapter is kept in a field, and its rows come from createEntries at setup time.
        adapter = new SettingsAdapter(MainSettingStorageActivity.this, createEntries());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions without a case do nothing.
                switch (position) {
                    case 0:
                        Intent storageIntent = new Intent(MainSettingStorageActivity.this, MainSettingCapacityActivity.class);
                        startActivity(storageIntent);
                        break;
                    case 1:
                        Intent albumIntent = new Intent(MainSettingStorageActivity.this, MainSettingStorageClearActivity.class);
                        startActivity(albumIntent);
                        break;
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Each entry sets only its name, using the same strings the two target activities use as their
     * titles.
     */
    private List<SettingEntity> createEntries() {
        List<SettingEntity> list = new ArrayList<>();
        SettingEntity sdInfo = new SettingEntity();
        sdInfo.setName(getString(R.string.setting_item_storage_sd));
        list.add(sdInfo);

        SettingEntity storageClear = new SettingEntity();
        storageClear.setName(getString(R.string.setting_item_storage_clear));
        list.add(storageClear);

        return list;
    }


}
