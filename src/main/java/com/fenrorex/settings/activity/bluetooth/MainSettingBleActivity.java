/*
 * Bluetooth settings screen. It finds its views, creates a BlePresenter2 with itself as the view,
 * and forwards toggle, search and rename actions to it. The BleView methods at the end let other
 * code drive the loading spinner, title sections, list visibility and the two flags. Results
 * returning with request code 256 either disconnect A2DP through A2dpUtil or unpair and forget a
 * device. Switching Bluetooth off hides the lists and titles and unchecks the detection toggle.
 */
package com.fenrorex.settings.activity.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.dialog.EditNameDialog;
import com.fenrorex.settings.utils.ToastUtils;

public class MainSettingBleActivity extends BaseSettingsActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BleContract.BleView {


    /**
     * Runtime simple class name, used as the tag for every Log.d call here.
     */
    private final String logTag = getClass().getSimpleName();
    private RecyclerView contentRecycler,bindRecycler;
    private CheckBox bleToggle, detectionToggle;
    private RelativeLayout deviceNameLayout;
    private TextView deviceNameText;
    private LinearLayout searchDeviceLayout;
    private LinearLayout  bindTitleLayout, normalTitleLayout;
    private ImageView searchIcon;
    private ProgressBar progressBar;
    /**
     * Created in setupActivityComponent, which onStart and the click handlers rely on having run;
     * onDestroy still checks it for null.
     */
    private BlePresenter2 bleManager;
    /**
     * Both flags are set to true in onActivityResult just before the matching action, and are read
     * or reset through the BleView accessors.
     */
    private boolean matchFlag;
    private boolean a2dpFlag;


    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_ble;

    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_bt;
    }

    @Override
    public void setupActivityComponent() {
        bindRecycler = findViewById(R.id.recycle_bind);
        contentRecycler = findViewById(R.id.rc_content);
        bleToggle = findViewById(R.id.cb_ble_toggle);
        detectionToggle = findViewById(R.id.cb_dispark_detection_toggle);
        deviceNameLayout = findViewById(R.id.rl_device_name);
        deviceNameLayout.setOnClickListener(this);
        deviceNameText = findViewById(R.id.tv_device_name);
        searchDeviceLayout = findViewById(R.id.ll_search_device);
        searchDeviceLayout.setOnClickListener(this);
        searchIcon = findViewById(R.id.iv_search_device);
        progressBar = findViewById(R.id.pb_progress);
        bindTitleLayout = findViewById(R.id.linear_bind_title);
        normalTitleLayout = findViewById(R.id.linear_normal_title);

        // The presenter must exist before the toggles take their initial state from it.
        bleManager = new BlePresenter2(this);
        bleToggle.setChecked(bleManager.isBluetoothEnabled());

        // With Bluetooth on, the detection toggle mirrors the adapter's discoverable state. With
        // it off, both title sections are hidden and the toggle mirrors the adapter's current
        // discoverable state.
        if (bleToggle.isChecked())
            detectionToggle.setChecked(bleManager.isDiscoverable());
        else {
            normalTitleLayout.setVisibility(View.GONE);
            bindTitleLayout.setVisibility(View.GONE);
            detectionToggle.setChecked(bleManager.isDiscoverable());
        }
        deviceNameText.setText(bleManager.getAdapterName());
        bleManager.initView();
        // Listeners are attached only after the initial setChecked calls, so restoring the toggles
        // does not trigger enableAdapter, disableAdapter or the discoverable calls.
        setListeners();
        // Gives A2dpUtil its adapter and application context, which a later A2dpUtil.requestA2dp
        // call needs.
        A2dpUtil.initialize(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        //更新界面状态
        bleManager.updateEmptyState();
    }


    private void setListeners() {
        bleToggle.setOnCheckedChangeListener(this);
        detectionToggle.setOnCheckedChangeListener(this);
        // Same action as tapping the search row: the lists are cleared before discovery starts.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleManager.clearLists();
                bleManager.startDiscovery();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_device_name) {
            showEditNameDialog();

        } else if (view.getId() == R.id.ll_search_device) {
            //搜索蓝牙设备
            bleManager.clearLists();
            bleManager.startDiscovery();
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == R.id.cb_ble_toggle) {
            // Turning on shows the views before enabling the adapter. Turning off disables first,
            // then hides and clears; setChecked(false) on a checked detection toggle re-enters
            // this method and reaches makeNotDiscoverable, while an unchecked toggle fires
            // nothing.
            if (b) {
                Log.d(logTag, "ble open: --->");
                contentRecycler.setVisibility(View.VISIBLE);
                searchDeviceLayout.setVisibility(View.VISIBLE);
                normalTitleLayout.setVisibility(View.VISIBLE);
                bleManager.enableAdapter();
            } else {
                Log.d(logTag, "ble close: --->");
                bleManager.disableAdapter();
                contentRecycler.setVisibility(View.GONE);
                searchDeviceLayout.setVisibility(View.GONE);
                normalTitleLayout.setVisibility(View.GONE);
                bindTitleLayout.setVisibility(View.GONE);
                bleManager.clearLists();
                detectionToggle.setChecked(false);
            }

        } else if (compoundButton.getId() == R.id.cb_dispark_detection_toggle) {
            if (b) {
                Log.d(logTag, "detection open: --->");
                bleManager.makeDiscoverable(300);
            } else {
                bleManager.makeNotDiscoverable();
                Log.d(logTag, "detection close: --->");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 256 is handled. A missing a2dp_state defaults to
        // STATE_DISCONNECTED, so a result carrying only BLEDEVICE, as MatchesBleDeviceActivity
        // sends, takes the unpair branch.
        if (resultCode == RESULT_OK && requestCode == 256) {
            Log.d(logTag, "onActivityResult: 取消匹配--->" );
            BluetoothDevice bluetoothDevice = data.getParcelableExtra("BLEDEVICE");
            int state = data.getIntExtra("a2dp_state", BluetoothProfile.STATE_DISCONNECTED);
            // A connected device is disconnected from A2DP; any other state sets matchFlag and
            // unpairs, and the device is forgotten only when unpairDevice returns true, otherwise
            // a failure toast is shown.
            if (state == BluetoothProfile.STATE_CONNECTED) {
                a2dpFlag = true;
                A2dpUtil.disconnect(bluetoothDevice);
            } else {
                matchFlag = true;
                //如果蓝牙解绑失败 进行提示操作
                if (bleManager.unpairDevice(bluetoothDevice)) {
                    bleManager.forgetDevice(bluetoothDevice);
                } else {
                    ToastUtils.getInstance(MainSettingBleActivity.this).show(getString(R.string.unbind_bt_fail));
                }
            }
        }
    }

    private void showEditNameDialog() {
        EditNameDialog.showEditNameDialog(getSupportFragmentManager(), new EditNameDialog.NameListener() {
            @Override
            public void onNameEntered(final EditNameDialog dialog, String name) {
                // The dialog closes only for a valid name. Example: an empty or a 31-character
                // name shows its message and the dialog stays open; a 30-character name is applied
                // to the adapter and the label.
                if (TextUtils.isEmpty(name)) {
                    showMessage(R.string.bt_name_empty);
                } else if (name.length() > 30) {
                    showMessage(R.string.bt_name_toolength);
                } else {
                    bleManager.setAdapterName(name);
                    deviceNameText.setText(name);
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showLoading() {
        searchIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        searchIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setDetectionChecked(boolean checked) {
        // Does nothing until the toggle view has been found.
        if (detectionToggle != null)detectionToggle.setChecked(checked);
    }

    @Override
    public void setContentVisible(boolean visible) {
        if(visible)contentRecycler.setVisibility(View.VISIBLE);
        else contentRecycler.setVisibility(View.GONE);
    }

    @Override
    public void showNormalTitle() {
        normalTitleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isMatchFlag() {
        return matchFlag;
    }

    @Override
    public void setMatchFlag(boolean flag) {
        matchFlag = flag;
    }

    @Override
    public boolean isA2dpFlag() {
        return a2dpFlag;
    }

    @Override
    public void setA2dpFlag(boolean flag) {
        a2dpFlag = flag;
    }

    @Override
    public BaseSettingsActivity getActivity() {
        return MainSettingBleActivity.this;
    }

    @Override
    public RecyclerView getContentRecycler() {
        return contentRecycler;
    }

    @Override
    public RecyclerView getBindRecycler() {
        return bindRecycler;
    }

    @Override
    public void showBindTitle() {
        bindTitleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBindTitle() {
        bindTitleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed only if setupActivityComponent created it.
        if (bleManager != null)bleManager.destroy();
    }
}
