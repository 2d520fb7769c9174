/*
 * Builds the settings home screen from two lists: a main list of feature entries and a second list
 * holding only the factory-reset entry. Both adapters start empty. They are filled only after the
 * READ_SMS permission request reports a grant, once when components are set up and again each time
 * the activity starts. Taps are routed by each entry's own position code rather than its row
 * index, so the codes assigned in buildPrimaryItems and buildRecoveryItems must match the switch
 * cases in the two click listeners. The permission subscription is kept in a field and disposed in
 * onDestroy.
 */
package com.fenrorex.settings.activity.settings;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.activity.MainSettingDeviceActivity;
import com.fenrorex.settings.activity.MainSettingMasterClearActivity;
import com.fenrorex.settings.activity.MainSettingStorageActivity;
import com.fenrorex.settings.activity.MainSettingTimerAndDateActivity;
import com.fenrorex.settings.activity.MainSettingsDisplayActivity;
import com.fenrorex.settings.activity.MainSettingsSysLanguageActivity;
import com.fenrorex.settings.activity.apn.MainSetting4GActivity;
import com.fenrorex.settings.activity.bluetooth.MainSettingBleActivity;
import com.fenrorex.settings.activity.sms.MainSettingSMSListActivity;
import com.fenrorex.settings.activity.upgrade.MainSettingsFWActivity;
import com.fenrorex.settings.activity.wifi.MainSettingGLWifiActivity;
import com.fenrorex.settings.adapter.SettingsAdapter;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.entity.SettingEntity;
import com.fenrorex.settings.view.ScrollListView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MainSettingsActivity extends BaseSettingsActivity {

    /**
     * Main list of feature entries; its click listener handles position codes 1 to 9, 17 and 18.
     */
    ScrollListView mainLv;
    /**
     * Second list, which carries the factory-reset entry (code 16) and routes it with its own
     * listener.
     */
    ScrollListView backupLv;
    private SettingsAdapter primaryAdapter;
    private SettingsAdapter secondaryAdapter;
    /**
     * Holds only the most recent READ_SMS request subscription; each request made in
     * setupActivityComponent or onStart replaces the reference.
     */
    private Disposable permissionSubscription;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.main_settings;
    }

    @Override
    public int initTitleRes() {
        return R.string.settings;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void setupActivityComponent() {
        mainLv = findViewById(R.id.list_settings1);
        backupLv = findViewById(R.id.list_settings2);
        // Adapters are created with no items; entries from buildPrimaryItems and
        // buildRecoveryItems reach them only through the permission callbacks below.
        primaryAdapter = new SettingsAdapter(this, null);
        mainLv.setAdapter(primaryAdapter);

        secondaryAdapter = new SettingsAdapter(this, null);
        backupLv.setAdapter(secondaryAdapter);

        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter at the tapped row; a null item ends the
                // handler without navigating.
                SettingEntity entity = (SettingEntity) parent.getAdapter().getItem(position);
                if (entity == null) {
                    return;
                }
                // Switches on the entity's stored code, not the row index: the SMS entry is the
                // fourth row (index 3) but carries code 18, so tapping it reaches case 18. A code
                // with no matching case does nothing.
                switch (entity.getPosition()) {
                    case 1:
                        Intent wifiIntent = new Intent(MainSettingsActivity.this, MainSettingGLWifiActivity.class);
                        startActivity(wifiIntent);
                        break;
                    case 2:
                        Intent btIntent = new Intent(MainSettingsActivity.this, MainSettingBleActivity.class);
                        startActivity(btIntent);
                        break;
                    case 3:
                        Intent apnIntent = new Intent(MainSettingsActivity.this, MainSetting4GActivity.class);
                        startActivity(apnIntent);
                        break;
                    case 4:
                        Intent timeIntent = new Intent(MainSettingsActivity.this, MainSettingTimerAndDateActivity.class);
                        startActivity(timeIntent);
                        break;
                    case 5:
                        Intent brightnessIntent = new Intent(MainSettingsActivity.this, MainSettingsDisplayActivity.class);
                        startActivity(brightnessIntent);
                        break;
                    case 6:
                        Intent storageIntent = new Intent(MainSettingsActivity.this, MainSettingStorageActivity.class);
                        startActivity(storageIntent);
                        break;
                    case 7:
                        Intent languageIntent = new Intent(MainSettingsActivity.this, MainSettingsSysLanguageActivity.class);
                        startActivity(languageIntent);
                        break;
                    case 8:
                        Intent fwIntent = new Intent(MainSettingsActivity.this, MainSettingsFWActivity.class);
                        startActivity(fwIntent);
                        break;
                    case 9:
                        // Building an empty intent and then calling setClass targets the
                        // device-info screen, just as the two-argument constructor does in the
                        // other cases.
                        Intent deviceIntent = new Intent();
                        deviceIntent.setClass(MainSettingsActivity.this, MainSettingDeviceActivity.class);
                        startActivity(deviceIntent);
                        break;
                    case 18:
                        Intent smsIntent = new Intent(MainSettingsActivity.this, MainSettingSMSListActivity.class);
                        startActivity(smsIntent);
                        break;
                    case 17:
                        // An implicit intent by action string with the default category, so the
                        // screen opened is whichever system activity handles setting a new
                        // password, not a class in this app.
                        Intent setPSIntent = new Intent("android.app.action.SET_NEW_PASSWORD");
                        setPSIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(setPSIntent);
                        break;
                }
            }
        });

        backupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingEntity entity = (SettingEntity) parent.getAdapter().getItem(position);
                if (entity == null) {
                    return;
                }
                // Only code 16 is handled here; buildRecoveryItems produces exactly one entry, and
                // it has that code.
                switch (entity.getPosition()) {
                    case 16:
                        Intent deviceIntent = new Intent();
                        deviceIntent.setClass(MainSettingsActivity.this, MainSettingMasterClearActivity.class);
                        startActivity(deviceIntent);
                        break;
                }
            }
        });

        //RX Permissions
        RxPermissions permissions = new RxPermissions(this);
        // RxPermissions emits one Boolean for the request. On true, both lists are replaced with
        // freshly built entries. On false, nothing is set, so both lists keep their current
        // contents (empty on first setup).
        permissionSubscription = permissions.request(Manifest.permission.READ_SMS)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            primaryAdapter.setItems(buildPrimaryItems());
                            secondaryAdapter.setItems(buildRecoveryItems());
                        }
                    }
                });
    }

    /**
     * Runs on every start, so returning from a sub-screen requests READ_SMS again. If granted, an
     * empty main list is filled and a populated one is only redrawn. The recovery list is filled
     * only when empty and is otherwise left untouched.
     */
    @Override
    protected void onStart() {
        super.onStart();
        RxPermissions permissions = new RxPermissions(this);
        // The new subscription overwrites the field, so onDestroy disposes only the one made by
        // the latest request.
        permissionSubscription = permissions.request(Manifest.permission.READ_SMS)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            if (primaryAdapter.getCount() == 0) {
                                primaryAdapter.setItems(buildPrimaryItems());
                            } else {
                                primaryAdapter.notifyDataSetChanged();
                            }
                            if (secondaryAdapter.getCount() == 0) {
                                secondaryAdapter.setItems(buildRecoveryItems());
                            }
                        }
                    }
                });
    }

    /**
     * 初始化设置项列表
     */
    private List<SettingEntity> buildPrimaryItems() {
        // Entries are added in display order, and each gets a localized label, an icon and the
        // code the main click listener switches on. Display order and code are independent: SMS is
        // inserted fourth with code 18, and the date entry follows it with code 4.
        List<SettingEntity> list = new ArrayList<>();
        SettingEntity entity = new SettingEntity();
        entity.setName(getString(R.string.setting_item_wifi));
        entity.setImgId(R.mipmap.settings_ic_wifi);
        entity.setPosition(1);
        list.add(entity);

        entity = new SettingEntity();
        entity.setName(getString(R.string.setting_item_bt));
        entity.setImgId(R.mipmap.settings_ic_bluetooth);
        entity.setPosition(2);
        list.add(entity);

        entity = new SettingEntity();
        entity.setName(getString(R.string.setting_item_net));
        entity.setImgId(R.mipmap.settings_ic_internet);
        entity.setPosition(3);
        list.add(entity);

        entity = new SettingEntity();
        entity.setName(getString(R.string.setting_item_sms));
        entity.setImgId(R.mipmap.settings_ic_info);
        entity.setPosition(18);
        list.add(entity);

        entity = new SettingEntity();
        entity.setName(getString(R.string.setting_date));
        entity.setImgId(R.mipmap.settings_ic_time);
        entity.setPosition(4);
        list.add(entity);

        entity = new SettingEntity();
        entity.setName(getString(R.string.setting_display));
        entity.setImgId(R.mipmap.settings_ic_light);
        entity.setPosition(5);
        list.add(entity);

        entity = new SettingEntity();
        entity.setName(getString(R.string.setting_item_storage));
        entity.setImgId(R.mipmap.settings_ic_storage);
        entity.setPosition(6);
        list.add(entity);

        entity = new SettingEntity();
        entity.setName(getString(R.string.setting_item_system_language));
        entity.setImgId(R.mipmap.settings_ic_language);
        entity.setPosition(7);
        list.add(entity);

        entity = new SettingEntity();
        entity.setName(getString(R.string.setting_item_fw_update));
        entity.setImgId(R.mipmap.settings_ic_upgrade);
        entity.setPosition(8);
        list.add(entity);

        entity = new SettingEntity();
        entity.setName(getString(R.string.setting_item_aboutdevice));
        entity.setImgId(R.mipmap.settings_ic_about);
        entity.setPosition(9);
        list.add(entity);

        return list;
    }

    /**
     * 恢复出厂设置项列表
     */
    private List<SettingEntity> buildRecoveryItems() {
        // Returns a one-entry list whose code, 16, is the only case the second list's listener
        // handles.
        List<SettingEntity> list = new ArrayList<>();
        SettingEntity entity = new SettingEntity();
        entity.setName(getString(R.string.setting_item_recovery));
        entity.setImgId(R.mipmap.settings_ic_restore);
        entity.setPosition(16);
        list.add(entity);
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending permission result from calling into the adapters after the
        // activity is gone. Clearing the field afterwards makes a later null check skip the block.
        if (permissionSubscription != null) {
            if (!permissionSubscription.isDisposed()) {
                permissionSubscription.dispose();
            }
            permissionSubscription = null;
        }
    }
}
