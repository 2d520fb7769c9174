/*
 * Keeps the scan manager's results in one list that the RecyclerView adapter reads, and refreshes
 * it through onScanUpdated. Scanning runs from onResume to onPause, and the activity stops
 * listening in onDestroy. The check box switches Wi-Fi through the scan manager and empties the
 * list when Wi-Fi is turned off. A row click goes to connect, which enables a saved network, joins
 * an open one at once, or asks for a password first; join then builds a WifiConfiguration and adds
 * and enables it.
 */
package com.fenrorex.settings.activity.wifi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenrorex.settings.R;
import com.fenrorex.settings.activity.MainSettingWifiApActivity;
import com.fenrorex.settings.activity.wifi.authentication.MainSettingsWifiAuthActivity;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.utils.wifi.AccessPoint;
import com.fenrorex.settings.utils.wifi.ListDivider;
import com.fenrorex.settings.utils.wifi.WiFiAdapter;
import com.fenrorex.settings.utils.wifi.WifiScanManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi: switches Wi-Fi on and off, lists the networks in range while the screen is shown, and
 * joins the one clicked (asking for its password when it has one and is not saved); it also leads
 * to the hotspot and to the sign-in page of networks that ask for one.
 */
public class MainSettingGLWifiActivity extends BaseSettingsActivity implements WifiScanManager.ScanListener {

    private CheckBox wifiToggle;
    private WiFiAdapter adapter;
    private WifiScanManager scanManager;
    private WifiManager wifiManager;
    /**
     * Handed to the adapter and only ever changed in place, so a click's position indexes the same
     * rows the list shows.
     */
    private final List<AccessPoint> accessPoints = new ArrayList<>();

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_settings_wifi;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_wifi;
    }

    @Override
    public void setupActivityComponent() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        scanManager = WifiScanManager.getInstance(getApplicationContext());
        // Set here and cleared in onDestroy, so scan results stop reaching this screen once it is
        // destroyed.
        scanManager.setListener(this);

        RecyclerView listView = findViewById(R.id.settings_wifi_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new ListDivider(this));
        adapter = new WiFiAdapter(accessPoints);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // position indexes accessPoints directly, which holds because the adapter was
                // built over this same list.
                connect(accessPoints.get(position));
            }
        });

        findViewById(R.id.settings_wifi_open_hotspot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainSettingGLWifiActivity.this, MainSettingWifiApActivity.class));
            }
        });
        findViewById(R.id.settings_wifi_open_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainSettingGLWifiActivity.this, MainSettingsWifiAuthActivity.class));
            }
        });

        wifiToggle = findViewById(R.id.settings_wifi_toggle);
        // The box starts from the real Wi-Fi state, and setChecked runs before the listener is
        // attached, so this first setting does not switch Wi-Fi.
        wifiToggle.setChecked(scanManager.isWifiEnabled());
        wifiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    scanManager.enableWifi();
                    scanManager.resumeScanning();
                } else {
                    // Scanning stops before Wi-Fi goes off, and the list is emptied at once
                    // instead of waiting for a scan update.
                    scanManager.pauseScanning();
                    scanManager.disableWifi();
                    accessPoints.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Nothing to load here: the list fills from scan callbacks once onResume resumes scanning.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning runs only while the screen is in front; onPause stops it again.
        scanManager.resumeScanning();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanManager.pauseScanning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanManager.setListener(null);
    }

    @Override
    public void onScanUpdated(List<AccessPoint> list, boolean fromInBackground) {
        // Each update replaces the whole list; whether it came in the background makes no
        // difference here.
        accessPoints.clear();
        accessPoints.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void connect(final AccessPoint ap) {
        // A networkId of -1 means no saved configuration; otherwise the saved one is enabled with
        // its stored credentials, and true also disables the other saved networks so this one is
        // tried.
        if (ap.networkId != -1) {
            wifiManager.enableNetwork(ap.networkId, true);
        } else if (ap.security == AccessPoint.security_none) {
            join(ap, null);
        } else {
            // The password is read only when the positive button is pressed; the negative button
            // just closes the dialog.
            final EditText pwdEdit = new EditText(this);
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            new AlertDialog.Builder(this)
                    .setTitle(ap.ssid)
                    .setView(pwdEdit)
                    .setNegativeButton(R.string.settings_cancel, null)
                    .setPositiveButton(R.string.settings_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            join(ap, pwdEdit.getText().toString());
                        }
                    })
                    .show();
        }
    }

    private void join(AccessPoint ap, String password) {
        WifiConfiguration config = new WifiConfiguration();
        // A plain-text SSID must be wrapped in double quotes, so Home becomes "Home".
        config.SSID = "\"" + ap.ssid + "\"";
        if (ap.security == AccessPoint.security_none) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (ap.security == AccessPoint.security_wep) {
            // WEP also uses key management NONE; the quoted key goes in slot 0, and that slot is
            // the one used for sending.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        }
        // addNetwork returns -1 when the configuration is refused, and then nothing more happens.
        int networkId = wifiManager.addNetwork(config);
        if (networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
        }
    }
}
