/*
 * Shows the screen-off timeout choices as a single-choice list and writes the chosen value to
 * Settings.System.SCREEN_OFF_TIMEOUT. When it opens, the stored timeout is read and matched to a
 * row. A value that matches no row checks row 0.
 */
package com.fenrorex.settings.activity;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BaseSettingsActivity;

/**
 * Description: 设置锁屏时间Activity
 */
public class MainSettingBacklightActivity extends BaseSettingsActivity {
    private ListView listView;

    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.general_settings_list;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_bright_time;
    }

    @Override
    public void setupActivityComponent() {
        listView = findViewById(R.id.listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.general_settings_list_item_single, getResources().getStringArray(R.array.setting_backlight)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions map to milliseconds. Row 0 writes 864000000 ms (ten days) as its
                // "never" choice, and rows 1 to 5 write 30 s, 1, 3, 5 and 10 minutes.
                switch (position) {
                    case 0:
                        setScreenOffTimeout(864000000);
                        break;
                    case 1:
                        setScreenOffTimeout(30000);
                        break;
                    case 2:
                        setScreenOffTimeout(60000);
                        break;
                    case 3:
                        setScreenOffTimeout(180000);
                        break;
                    case 4:
                        setScreenOffTimeout(300000);
                        break;
                    case 5:
                        setScreenOffTimeout(600000);
                        break;
                }

            }
        });
        // Converts to seconds for matching, so 60000 becomes 60 and checks row 2. The row 0 value
        // becomes 864000, matches nothing and falls to the default branch.
        int currentTimeOffTime = getScreenOffTimeout() / 1000;
        if (currentTimeOffTime == 30) {
            listView.setItemChecked(1, true);
        } else if (currentTimeOffTime == 60) {
            listView.setItemChecked(2, true);
        } else if (currentTimeOffTime == 180) {
            listView.setItemChecked(3, true);
        } else if (currentTimeOffTime == 300) {
            listView.setItemChecked(4, true);
        } else if (currentTimeOffTime == 600) {
            listView.setItemChecked(5, true);
        } else {
            //其他值都选中第一项（不灭屏）
            listView.setItemChecked(0, true);
        }

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * 获取锁屏时间
     */
    private int getScreenOffTimeout() {
        // Stays 0 if reading fails, which then checks row 0.
        int result = 0;
        try {
            result = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 设置锁屏时间
     */
    private void setScreenOffTimeout(int time) {
        // Writing system settings needs the WRITE_SETTINGS permission; a failure is only printed
        // and the list still shows the tapped row.
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
