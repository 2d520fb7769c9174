/*
 * Settings screen whose single item, settings_wifi_auth, opens CommonWebViewActivity; the title
 * and layout reach the base class through initTitleRes and initContextView.
 */
package com.fenrorex.settings.activity.wifi.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BaseSettingsActivity;

public class MainSettingsWifiAuthActivity extends BaseSettingsActivity {

    @Override
    public int initTitleRes() {
        return R.string.settings_wifi_auth;
    }

    @Override
    public void setupActivityComponent() {
        findViewById(R.id.settings_wifi_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is attached only to settings_wifi_auth, so the default branch is
                // never taken.
                switch (view.getId()) {
                    case R.id.settings_wifi_auth:
                        Intent intent = new Intent(MainSettingsWifiAuthActivity.this,CommonWebViewActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_wifiauth;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
}
