/*
 * Builds the date and time settings screen as a list of five rows: the automatic time, 24-hour
 * format and automatic time zone toggles, then the current zone name and the formatted current
 * time. The three boolean fields mirror the system settings. loadPreferences loads them once, and
 * each toggle updates them. buildEntities turns the flags into rows, and refreshEntities replaces
 * the list contents in place so the adapter keeps the same list. The zone row opens
 * MainSettingTimeZoneActivity with request code 0 and the date row opens DateActivity with request
 * code 1; onActivityResult applies or redisplays what they return.
 */
package com.fenrorex.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.adapter.RecordSetAdapter;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.entity.RecordSetEntity;
import com.fenrorex.settings.utils.NetworkUtils2;
import com.fenrorex.settings.utils.TimeSettingUtils;
import com.fenrorex.settings.utils.TimeZoneLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 日期和时间
 */
public class MainSettingTimerAndDateActivity extends BaseSettingsActivity {
    private RecordSetAdapter adapter;
    private ListView listView;
    /**
     * Shared with the adapter. refreshEntities changes its contents instead of replacing it, so
     * the row index in the click handler always matches buildEntities' order.
     */
    private List<RecordSetEntity> entities;
    /**
     * While autoTime or autoTimeZone is true, tapping the date row or the zone row only shows a
     * message.
     */
    private boolean autoTime;
    private boolean is24Hour;
    private boolean autoTimeZone;


    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_dateandtime;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_date;
    }

    @Override
    public void setupActivityComponent() {
        listView = findViewById(R.id.dt_list);

        // The flags must be loaded before buildEntities, which copies their current values into
        // the rows.
        loadPreferences();
        entities = buildEntities();
        adapter = new RecordSetAdapter(this, entities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                RecordSetEntity info = entities.get(position);
                                                // Positions follow buildEntities' order, so adding
                                                // or moving a row there means changing these cases
                                                // too.
                                                switch (position) {
                                                    case 0:
                                                        // Each toggle reads the row's stored Boolean, flips
                                                        // it, writes it to the system and rebuilds the rows.
                                                        // For example, a row holding false becomes true
                                                        // after one tap, and TimeSettingUtils receives true.
                                                        autoTime = (Boolean) info.getObject();
                                                        autoTime = !autoTime;
                                                        TimeSettingUtils.setAutoTime(MainSettingTimerAndDateActivity.this, autoTime);
                                                        refreshEntities();
                                                        break;
                                                    case 1:
                                                        is24Hour = (Boolean) info.getObject();
                                                        is24Hour = !is24Hour;
                                                        TimeSettingUtils.set24HourFormat(MainSettingTimerAndDateActivity.this, is24Hour);
                                                        refreshEntities();
                                                        break;
                                                    case 2:
                                                        autoTimeZone = (Boolean) info.getObject();
                                                        autoTimeZone = !autoTimeZone;
                                                        TimeSettingUtils.setAutoTimeZone(MainSettingTimerAndDateActivity.this, autoTimeZone);
                                                        // The rebuild that reloads the zone name from
                                                        // TimeZoneLoader is posted 100 ms later instead of
                                                        // run at once, the same as after a zone is picked.
                                                        listView.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                refreshEntities();
                                                            }
                                                        }, 100);
                                                        break;
                                                    case 3:
                                                        // Manual zone selection is blocked while automatic
                                                        // time zone is on: the message is shown, no picker
                                                        // opens, and the early return skips the break.
                                                        if (autoTimeZone) {
                                                            showMessage(R.string.autozone_noselet);
                                                            return;
                                                        }
                                                        Intent timezone = new Intent(MainSettingTimerAndDateActivity.this, MainSettingTimeZoneActivity.class);
                                                        startActivityForResult(timezone, 0);
                                                        break;
                                                    case 4:
                                                        // Manual date setting is blocked in the same way
                                                        // while automatic time is on.
                                                        if (autoTime) {
                                                            showMessage(R.string.autotime_noselet);
                                                            return;
                                                        }
                                                        Intent date = new Intent(MainSettingTimerAndDateActivity.this, DateActivity.class);
                                                        startActivityForResult(date, 1);
                                                        break;
                                                }
                                            }
                                        }

        );
    }


    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void loadPreferences() {
        // The keys "auto_time" and "auto_time_zone" name the settings that TimeSettingUtils reads.
        // The 24-hour flag has its own getter.
        autoTime = TimeSettingUtils.isSettingEnabled(MainSettingTimerAndDateActivity.this, "auto_time");
        autoTimeZone = TimeSettingUtils.isSettingEnabled(MainSettingTimerAndDateActivity.this, "auto_time_zone");
        is24Hour = TimeSettingUtils.is24HourFormat(MainSettingTimerAndDateActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The zone picker returns its olsonId under "select_timezone". The id is
                    // applied through TimeSettingUtils, and the rows are rebuilt 100 ms later so
                    // the zone row shows the new name.
                    String timezone = data.getStringExtra("select_timezone");
                    TimeSettingUtils.setTimeZone2(MainSettingTimerAndDateActivity.this, timezone);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshEntities();
                        }
                    }, 100);
                }
                break;
            case 1:
                // DateActivity's result only triggers a rebuild, which reformats the current time
                // for the last row. Nothing is applied here.
                if (resultCode == Activity.RESULT_OK) {
                    refreshEntities();
                }
                break;
        }
    }

    private void refreshEntities() {
        // Clearing and refilling keeps the adapter's list reference, so notifyDataSetChanged is
        // enough to redraw the new values.
        entities.clear();
        entities.addAll(buildEntities());
        adapter.notifyDataSetChanged();
    }

    /**
     * View type 4 marks the three toggle rows, 3 marks the zone row and 5 marks the date row. Each
     * row's object holds its value: a Boolean flag, the zone name, or the time text.
     */
    private List<RecordSetEntity> buildEntities() {
        List<RecordSetEntity> list = new ArrayList<>();

        RecordSetEntity entity = new RecordSetEntity();
        entity.setViewType(4);
        entity.setName(getString(R.string.setting_auto_time));
        entity.setObject(autoTime);
        list.add(entity);

        entity = new RecordSetEntity();
        entity.setViewType(4);
        entity.setName(getString(R.string.setting_24));
        entity.setObject(is24Hour);
        list.add(entity);

        entity = new RecordSetEntity();
        entity.setViewType(4);
        entity.setName(getString(R.string.setting_auto_zone));
        entity.setObject(autoTimeZone);
        list.add(entity);

        entity = new RecordSetEntity();
        entity.setViewType(3);
        entity.setName(getString(R.string.setting_timezone));
        entity.setObject(TimeZoneLoader.getInstance(this).getCurrentZoneName());
        list.add(entity);

        entity = new RecordSetEntity();
        entity.setViewType(5);
        entity.setName(getString(R.string.setting_date));
        // The time text depends on is24Hour, so toggling the format changes this row as well when
        // the list is rebuilt.
        entity.setObject(NetworkUtils2.formatNowTime(is24Hour));
        list.add(entity);

        return list;
    }

}
