/*
 * Shows a device passed in the BLEDEVICE extra, lets the user rename it, and hands it back to the
 * caller. The shown name prefers a MatchBTEntity stored under the device's MAC address over the
 * device's own name. Renaming validates the text, then inserts or updates that entity. The cancel
 * button returns RESULT_OK with the same device, which MainSettingBleActivity reads in
 * onActivityResult.
 */
package com.fenrorex.settings.activity.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.database.DatabaseManager;
import com.fenrorex.settings.dialog.EditNameDialog;
import com.fenrorex.settings.entity.MatchBTEntity;

public class MatchesBleDeviceActivity extends BaseSettingsActivity implements View.OnClickListener {
    /**
     * Read from the launching intent and may be null; in that case the name label keeps its layout
     * text, renaming does nothing, and cancel returns a null BLEDEVICE extra.
     */
    private BluetoothDevice bluetoothDevice;
    private LinearLayout renameLayout;
    private TextView deviceNameText, cancelButton;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_matches_ble_device;
    }

    @Override
    public int initTitleRes() {
        return R.string.match_bt;
    }

    @Override
    public void setupActivityComponent() {
        renameLayout = findViewById(R.id.ll_device_rename);
        deviceNameText = findViewById(R.id.tv_device_name);
        cancelButton = findViewById(R.id.tv_cancle_matches);
        bluetoothDevice = getIntent().getParcelableExtra("BLEDEVICE");
        if (bluetoothDevice != null) {
            MatchBTEntity entity = DatabaseManager.getInstance(this).findEntity(bluetoothDevice.getAddress());
            //如果数据库保存了设备名 就显示设备名
            if (entity != null && !TextUtils.isEmpty(entity.getName())) {
                deviceNameText.setText(entity.getName());
            } else {
                deviceNameText.setText(bluetoothDevice.getName());
            }
        }
        setListeners();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void setListeners() {
        renameLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_device_rename) {
            showRenameDialog();

        } else if (view.getId() == R.id.tv_cancle_matches) {
            // The result carries only BLEDEVICE and no a2dp_state extra.
            Intent intent = new Intent();
            intent.putExtra("BLEDEVICE", bluetoothDevice);
            setResult(RESULT_OK, intent);
            killMyself();
        }
    }

    private void showRenameDialog() {
        // This guard is why saveDeviceName, reached only through this dialog, can read the device
        // address without its own null check.
        if (bluetoothDevice == null) {
            return;
        }
        MatchBTEntity entity = DatabaseManager.getInstance(this).findEntity(bluetoothDevice.getAddress());
        String initName = "";
        if (entity != null && !TextUtils.isEmpty(entity.getName())) {
            initName =  entity.getName();

        }
        EditNameDialog.showEditNameDialog(getSupportFragmentManager(), new EditNameDialog.NameListener() {
            @Override
            public void onNameEntered(EditNameDialog dialog, String name) {
                // Three outcomes: a valid name is saved and closes the dialog; a name over 30
                // characters, such as 35, gets the too-long toast inside saveDeviceName and the
                // dialog stays; an empty name gets the name_null toast and the dialog stays.
                if (saveDeviceName(name)) {
                    dialog.dismiss();
                } else if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.name_null), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty name of at most 30 characters; the label is updated before
     * the database write.
     */
    private boolean saveDeviceName(String name) {
        boolean result = false;
        if (!TextUtils.isEmpty(name)) {
            if (name.length() > 30) {
                Toast.makeText(getApplicationContext(), getString(R.string.bt_name_toolength), Toast.LENGTH_SHORT).show();
            } else {
                deviceNameText.setText(name);
                MatchBTEntity entity = DatabaseManager.getInstance(this).findEntity(bluetoothDevice.getAddress());
                //如果数据库没有保存就在数据库保存 有就更新数据库数据
                if (entity == null) {
                    MatchBTEntity newMatchEntity = new MatchBTEntity();
                    newMatchEntity.setMac(bluetoothDevice.getAddress());
                    newMatchEntity.setName(name);
                    DatabaseManager.getInstance(this).insertEntity(newMatchEntity);
                } else {
                    entity.setName(name);
                    DatabaseManager.getInstance(this).updateEntity(entity);
                }
                result = true;
            }
        }
        return result;
    }
}
