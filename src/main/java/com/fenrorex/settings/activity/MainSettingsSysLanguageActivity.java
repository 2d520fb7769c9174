/*
 * Offers Chinese and English as a single-choice list. The row matching the language saved in
 * SettingsPrefs starts out checked, and a tap passes the chosen language's string resource to
 * LanguageUtils. Each entity carries its own position value, 1 or 2, and the click handler uses
 * that value instead of the list index. Reordering rows in buildLanguageList therefore keeps each
 * row's language.
 */
package com.fenrorex.settings.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.adapter.SysLangAdapter;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.entity.SysLangEntity;
import com.fenrorex.settings.utils.LanguageUtils;
import com.fenrorex.settings.utils.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 更改系统语言
 */
public class MainSettingsSysLanguageActivity extends BaseSettingsActivity {


    private SysLangAdapter adapter;
    ListView listView;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.general_settings_list;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_system_language;
    }

    @Override
    public void setupActivityComponent() {
        listView = findViewById(R.id.listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter has to be set before selectCurrentLanguage marks a row as checked.
        buildLanguageList();
        selectCurrentLanguage();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SysLangEntity entity = (SysLangEntity) parent.getAdapter().getItem(position);
                // Position 1 selects R.string.Chinese and position 2 selects R.string.English; any
                // other value does nothing.
                if (entity.getPosition() == 1) {
                    LanguageUtils.setLanguage(getApplicationContext(), getResources().getString(R.string.Chinese));
                } else if (entity.getPosition() == 2) {
                    LanguageUtils.setLanguage(getApplicationContext(), getResources().getString(R.string.English));
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void buildLanguageList() {
        List<SysLangEntity> list = new ArrayList<>();

        SysLangEntity sl = new SysLangEntity();
        sl.setPosition(1);
        sl.setName("中文");
        list.add(sl);

        sl = new SysLangEntity();
        sl.setName("English");
        sl.setPosition(2);
        list.add(sl);

        // The list is built once per setup, and its order sets the row indexes that
        // selectCurrentLanguage checks.
        adapter = new SysLangAdapter(this, list);
        listView.setAdapter(adapter);
    }

    private void selectCurrentLanguage() {
        // The saved value is compared with the set_zh, set_en and set_zh_tw strings. A match
        // checks row 0, 1 or 2 and moves focus to the list, and no match leaves every row
        // unchecked.
        String language = SettingsPrefs.getInstance(this).getLocalLanguage();
        if (language.equals(getString(R.string.set_zh))) {
            listView.setItemChecked(0, true);
            listView.requestFocus();
        } else if (language.equals(getString(R.string.set_en))) {
            listView.setItemChecked(1, true);
            listView.requestFocus();
        } else if(language.equals(getString(R.string.set_zh_tw))) {
            listView.setItemChecked(2, true);
            listView.requestFocus();
        }
    }

}
