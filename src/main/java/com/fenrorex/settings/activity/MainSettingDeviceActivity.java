/*
 * Builds the about-device screen. loadDeviceInfo gathers one name/value map per row (device name,
 * model, serial, phone number, IMEI, IP, Wi-Fi MAC, Bluetooth address, app version and firmware
 * build) and hands the list to AdviceAdapter. Empty values are replaced by the unknown string or,
 * for the IP, by 0.0.0.0. A long press on position 8 opens a confirmation dialog that can start a
 * launcher activity. onDestroy unregisters the Bluetooth helper singleton used for the address
 * row.
 */
package com.fenrorex.settings.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.adapter.AdviceAdapter;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.utils.BluetoothHelper;
import com.fenrorex.settings.utils.NetworkUtils2;
import com.fenrorex.settings.utils.PhoneUtils;
import com.fenrorex.settings.utils.SimUtils;
import com.fenrorex.settings.utils.SystemPropertyUtils;
import com.fenrorex.settings.utils.wifi.WifiHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.dosmono.common.dialog.TextDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainSettingDeviceActivity extends BaseSettingsActivity {

    ListView settingsList;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.main_settings;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_aboutdevice;
    }

    @Override
    public void setupActivityComponent() {
        settingsList = findViewById(R.id.list_settings1);
        loadDeviceInfo();
        settingsList.setDivider(null);

        settingsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Counting the rows added in loadDeviceInfo, position 8 is the app version row. If
                // the version lookup fails, that row is left out and position 8 becomes the
                // firmware row.
                if (position == 8) {
                    showGoLauncherDialog();
                }
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Asks for confirmation with cancel and sure buttons. Only when the callback receives false
     * does it launch the launcher activity named in the intent, through launchActivity.
     */
    private void showGoLauncherDialog() {
        TextDialog.showTextWithButtons(
                getSupportFragmentManager(),
                getString(R.string.text_hint),
                getString(R.string.settings_go_launcher),
                getString(R.string.text_cancel),
                getString(R.string.text_sure),
                new TextDialog.ButtonClickListener() {
                    @Override
                    public void onClick(boolean bButton1) {
                        if (!bButton1) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            ComponentName cn = new ComponentName("com.android.launcher3",
                                    "com.android.launcher3.Launcher");
                            intent.setComponent(cn);
                            launchActivity(intent);
                        }
                    }
                }, false);
    }

    private void loadDeviceInfo() {
        // Each row is a map with the keys name and value, which AdviceAdapter reads, and rows
        // appear in the order they are added.
        List<Map<String, String>> list = new ArrayList<>();
        //设备名称
        Map<String, String> map = new HashMap<>();
        map.put("name", getString(R.string.device_name));
        String time = Build.SERIAL;
        // The device name row shows the app name string, not a system property.
        map.put("value", getString(R.string.app_name));
        list.add(map);
        //设备型号
        Map<String, String> map1 = new HashMap<>();
        map1.put("name", getString(R.string.device_model));
        map1.put("value", Build.MODEL);
        list.add(map1);
        //序列号
        Map<String, String> mapsn = new HashMap<>();
        mapsn.put("name", getString(R.string.device_sn));
        mapsn.put("value", Build.SERIAL);
        list.add(mapsn);
        //电话号码
        Map<String, String> mapmdn = new HashMap<>();
        mapmdn.put("name", getString(R.string.device_phone));
        String phone = PhoneUtils.getPhoneNumber(this);
        // An empty or null number from PhoneUtils is shown as the unknown string.
        mapmdn.put("value", TextUtils.isEmpty(phone) ? getString(R.string.unokown) : phone);
        list.add(mapmdn);
        //运营商
        Map map2 = new HashMap<>();
        map2.put("name", getString(R.string.device_bus));

        // The operator name is tried from SIM slot 0 first, then slot 1, and falls back to the
        // unknown string when both are empty.
        String firstSimOname = SimUtils.getOperatorName(this, 0);
        if (!TextUtils.isEmpty(firstSimOname)) {
            map2.put("value", firstSimOname);
        } else {
            String secondSimOname = SimUtils.getOperatorName(this, 1);
            if (!TextUtils.isEmpty(secondSimOname)) {
                map2.put("value", secondSimOname);
            } else {
                map2.put("value", getString(R.string.unokown));
            }
        }

        //移动设备识别码（IMEI）
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        Map<String, String> mapimei = new HashMap<>();
        mapimei.put("name", getString(R.string.device_imei));
        String imei = null;
        // getDeviceId can throw, for example a SecurityException when the phone-state permission
        // is missing. The exception is printed and imei stays null, which the next step shows as
        // unknown.
        try {
            imei = tm.getDeviceId();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        mapimei.put("value", TextUtils.isEmpty(imei) ? getString(R.string.unokown) : imei);
        list.add(mapimei);
        //ip
        WifiHelper wifihelper = new WifiHelper(this);
        String ipaddr = wifihelper.getLocalIpAddress(this);
        ipaddr = TextUtils.isEmpty(ipaddr) ? "0.0.0.0" : ipaddr;
        Map<String, String> ipmap = new HashMap<>();
        ipmap.put("name", getString(R.string.device_ip));
        ipmap.put("value", ipaddr);
        list.add(ipmap);
        //mac
        Map<String, String> macmap = new HashMap<>();
        macmap.put("name", getString(R.string.device_mac));
        macmap.put("value", NetworkUtils2.getMacAddress());
        list.add(macmap);
        //bluetoothmac
        Map<String, String> btmap = new HashMap<>();
        btmap.put("name", getString(R.string.device_bt));
        btmap.put("value", BluetoothHelper.getInstance(this).getAddress());
        list.add(btmap);
        //app版本
        PackageManager packageManager = getPackageManager();
        // If the package lookup throws, the version row is skipped entirely, which moves every
        // later row up by one position.
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packInfo.versionName;
            Map<String, String> versionmap = new HashMap<>();
            versionmap.put("name", getString(R.string.version));
            versionmap.put("value", versionName);
            list.add(versionmap);
        } catch (Exception e) {

        }
        //固件版本
        Map<String, String> hardratemap = new HashMap<>();
        hardratemap.put("name", getString(R.string.fw_version));
        // The firmware version comes from the ro.build.display.id system property, read through
        // SystemPropertyUtils.
        hardratemap.put("value", SystemPropertyUtils.getSystemProperty(this, "ro.build.display.id"));
        list.add(hardratemap);

        AdviceAdapter adapter = new AdviceAdapter(MainSettingDeviceActivity.this, list);
        settingsList.setAdapter(adapter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same BluetoothHelper singleton that loadDeviceInfo used for the
        // Bluetooth address.
        BluetoothHelper.getInstance(this).unregister();
    }
}
