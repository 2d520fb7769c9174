/*
 * Shows the access point names from ApnUtils in a single-choice list and keeps the check mark on
 * the preferred one. initData marks the stored preference when the screen opens. A click stores
 * the clicked row's id as the new preference and moves the mark to that row.
 */
package com.fenrorex.settings.activity.apn;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.adapter.ApnAdapter;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.entity.APnEntity;
import com.fenrorex.settings.utils.ApnUtils;

import java.util.List;

/**
 * Mobile network: the SIM operator's access point names, the preferred one checked; a click
 * makes the clicked one preferred.
 */
public class MainSetting4GActivity extends BaseSettingsActivity {

    private ListView apnListView;
    private List<APnEntity> apnList;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_settings_apn;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_net;
    }

    @Override
    public void setupActivityComponent() {
        apnListView = findViewById(R.id.settings_apn_list);
        // In single-choice mode setItemChecked clears the previous mark, so at most one row is
        // checked at a time.
        apnListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        apnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read back from the adapter, which was built over apnList, so the
                // position points at the same entity the row shows.
                APnEntity entity = (APnEntity) parent.getAdapter().getItem(position);
                ApnUtils.setPreferredApn(MainSetting4GActivity.this, entity.getId());
                apnListView.setItemChecked(position, true);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // apnListView must already be set by setupActivityComponent, or setAdapter below throws.
        apnList = ApnUtils.getApnList(this);
        apnListView.setAdapter(new ApnAdapter(this, apnList));
        APnEntity preferred = ApnUtils.getPreferredApn(this);
        if (preferred != null) {
            for (int i = 0; i < apnList.size(); i++) {
                // Ids are compared as strings, and rows without an id are skipped; if several rows
                // share the preferred id, single choice leaves the last of them checked.
                if (apnList.get(i).getId() != null && apnList.get(i).getId().equals(preferred.getId())) {
                    apnListView.setItemChecked(i, true);
                }
            }
        }
    }
}
