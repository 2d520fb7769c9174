/*
 * Shows the time zone list from TimeZoneLoader in a single-choice ListView. The row whose
 * "olsonId" matches the device's default zone starts out checked, and a tap records the olsonId of
 * the tapped row. Leaving through the toolbar back button or the system back key returns that id
 * to the caller under the "select_timezone" extra with RESULT_OK. The id is still null if no row
 * was tapped.
 */
package com.fenrorex.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.adapter.TimeZoneAdapter2;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.utils.TimeZoneLoader;

import educate.dosmono.common.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 时区
 */
public class MainSettingTimeZoneActivity extends BaseSettingsActivity {

    private ListView timeZoneList;
    /**
     * Set only by a row click and returned as is, so the caller gets null when the user leaves
     * without tapping a row.
     */
    private String selectedTimeZoneId;
    private TimeZoneAdapter2 adapter;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.setting_timezone;
    }

    @Override
    public int initTitleRes() {
        return R.string.set_timezone;
    }

    @Override
    public void setupActivityComponent() {
        timeZoneList = findViewById(R.id.timezone_list);
        final List<HashMap<String, Object>> timeZones = TimeZoneLoader
                .getInstance(this)
                .getTimeZones();

        adapter = new TimeZoneAdapter2(timeZones, this);
        timeZoneList.setAdapter(adapter);
        final TimeZone currTimeZone = TimeZone.getDefault();
        timeZoneList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Each row is a map keyed by "olsonId", and the null check skips rows without one. Every
        // matching row is checked, but single-choice mode leaves only the last match checked.
        final int size = timeZones.size();
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> timeZone = timeZones.get(i);
            if (timeZone.get("olsonId") != null && timeZone.get("olsonId").equals(currTimeZone.getID())) {
                timeZoneList.setItemChecked(i, true);
            }
        }

        timeZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is cast to a map and its "olsonId" is kept as text. No system
                // setting changes here; the caller applies the id.
                Map<String, Object> hashMap = (Map<String, Object>) adapter.getItem(position);
                selectedTimeZoneId = hashMap.get("olsonId").toString();
                LogUtils.i("currTimeZoneId:" + selectedTimeZoneId);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initToolbar(int titleRes) {
        // The toolbar back button hands back the same result as onBackPressed, then finishes
        // through killMyself.
        super.initToolbar(titleRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("select_timezone", selectedTimeZoneId);
                setResult(Activity.RESULT_OK, intent);
                killMyself();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would receive no data.
        Intent intent = new Intent();
        intent.putExtra("select_timezone", selectedTimeZoneId);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

}
