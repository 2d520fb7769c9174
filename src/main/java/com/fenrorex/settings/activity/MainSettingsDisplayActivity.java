/*
 * Lists two display settings, screen-on time and brightness, and opens
 * MainSettingBacklightActivity or MainSettingScreenLightActivity for the tapped row. buildEntities
 * fixes the row order, and the click handler maps positions 0 and 1 to those screens, so the two
 * must change together.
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

/**
 * 显示
 */
public class MainSettingsDisplayActivity extends BaseSettingsActivity {

    private ListView listView;
    private SettingsAdapter adapter;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.main_settings;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_display;
    }

    @Override
    public void setupActivityComponent() {
        listView = findViewById(R.id.list_settings1);

        List<SettingEntity> list = buildEntities();
        adapter = new SettingsAdapter(this, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 0 and 1 are handled. Both screens are started without waiting for
                // a result, so coming back does not rebuild this list.
                switch (position) {
                    case 0:
                        Intent backlight = new Intent(MainSettingsDisplayActivity.this, MainSettingBacklightActivity.class);
                        startActivity(backlight);
                        break;
                    case 1:
                        Intent brightness = new Intent(MainSettingsDisplayActivity.this, MainSettingScreenLightActivity.class);
                        startActivity(brightness);
                        break;
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Only names are set and the entities carry no target, so the order here alone decides which
     * screen each row opens.
     */
    private List<SettingEntity> buildEntities() {
        List<SettingEntity> list = new ArrayList<>();
        SettingEntity entity = new SettingEntity();
        entity.setName(getString(R.string.setting_item_bright_time));
        list.add(entity);
        entity = new SettingEntity();
        entity.setName(getString(R.string.setting_item_bright));
        list.add(entity);
        return list;
    }

}
