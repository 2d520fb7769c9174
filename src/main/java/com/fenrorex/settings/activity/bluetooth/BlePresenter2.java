package com.fenrorex.settings.activity.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.R;
import com.fenrorex.settings.adapter.BleAdapter;
import com.fenrorex.settings.database.DatabaseManager;
import com.fenrorex.settings.dialog.BlePairDialog;
import com.fenrorex.settings.entity.BleDataBean;
import com.fenrorex.settings.entity.MatchBTEntity;
import com.fenrorex.settings.view.MyDiverItemDecoration;

import educate.dosmono.common.util.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BlePresenter2 {
    private BluetoothDevice pendingDevice;
    private int pendingPosition;
    private TextView statusTextView;
    private BlePairDialog pairDialog;
    private boolean pairingInProgress;


    private List<BleDataBean> scanResults = new ArrayList<>();
    private List<BleDataBean> pairedDevices = new ArrayList<>();
    private List<BluetoothDevice> bondedDevices;
    private final BluetoothAdapter bluetoothAdapter;
    private BleDataBean selectedBean;


    private BleAdapter scanAdapter;
    private BleAdapter pairedAdapter;
    private BleAdapter.OnOpearationListener itemClickListener;

    private int bondedCount;
    private BleContract.BleModel lifecycle;
    private BleContract.BleView view;

    public BlePresenter2(BleContract.BleView view) {
        this.lifecycle = new BlePresenter();
        this.view = view;
        // getAdapter returns null on hardware without Bluetooth. Only enableAdapter and
        // disableAdapter check for that.
        BluetoothManager bluetoothManager = (BluetoothManager) this.view.getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        IntentFilter intentFilter = new IntentFilter();
        // Maximum priority puts this receiver ahead of others for ordered broadcasts, so the
        // abortBroadcast on a passkey-confirmation pairing request runs before lower-priority
        // receivers see it.
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);//搜索发现设备
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//状态改变
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);//配对请求
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);//状态改变
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//状态改变
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//状态改变
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        // The receiver is registered in the constructor. destroy() must run to unregister it, or
        // the activity leaks the receiver.
        this.view.getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }

    public void initView() {
        scanAdapter = new BleAdapter(view.getActivity(), scanResults);
        pairedAdapter = new BleAdapter(view.getActivity(), pairedDevices);

        itemClickListener = new BleAdapter.OnOpearationListener() {


            @Override
            public void onConnectDeviceClick(BluetoothDevice bluetoothDevice, TextView statusTextView, int position) {

            }

            @Override
            public void onMatchesDevice(int a2dpState, BluetoothDevice bluetoothDevice) {
                //连接已配对设备，查看详情
                Log.d("BlePersenter", "onMatchesDevice: ----->");
                Intent matchesDeviceIntent = new Intent(view.getActivity(), MatchesBleDeviceActivity.class);
                matchesDeviceIntent.putExtra("BLEDEVICE", bluetoothDevice);
                matchesDeviceIntent.putExtra("a2dp_state", a2dpState);
                view.getActivity().startActivityForResult(matchesDeviceIntent, 256);
            }

            @Override
            public void onBondDevice(BleDataBean bean, BluetoothDevice bluetoothDevice) {
                //已配对设备连接a2dp
                selectedBean = bean;
                // The A2DP proxy is obtained lazily, so the connect waits until the proxy is
                // connected. If the proxy drops, the bean is marked disconnected, and the toast is
                // shown only while the activity still exists.
                if (A2dpUtil.getA2dp() == null) {
                    A2dpUtil.requestA2dp(new A2dpUtil.A2dpCallback() {
                        @Override
                        public void onProxyConnected(int profile, BluetoothProfile proxy) {
                            A2dpUtil.connect(bluetoothDevice);
                        }

                        @Override
                        public void onProxyDisconnected(int profile) {
                            selectedBean.setmConnectState(BluetoothProfile.STATE_DISCONNECTED);
                            pairedAdapter.notifyDataSetChanged();
                            if (view.getActivity() != null) {
                                AppUtil.showToast(view.getActivity().getString(R.string.settting_module_connect_a2dp_failed));
                            }
                        }
                    });
                } else {
                    A2dpUtil.connect(bluetoothDevice);
                }
            }
        };

        pairedAdapter.setOnItemClickListener(itemClickListener);

        scanAdapter.setOnItemClickListener(new BleAdapter.OnOpearationListener() {
            @Override
            public void onConnectDeviceClick(BluetoothDevice bluetoothDevice, TextView statusTextView, int position) {
                //连接未配对设备，进行配对

                Log.d("BlePersenter", "onBondDevice: ----->");
                // This flag blocks further pairing taps until the bond-state broadcast reports
                // BOND_BONDED or BOND_NONE, the only places that clear it.
                if (pairingInProgress) {
                    return;
                }
                pairingInProgress = true;
                pairDevice(bluetoothDevice, statusTextView, position);
            }

            @Override
            public void onMatchesDevice(int a2dpState, BluetoothDevice message) {
            }

            @Override
            public void onBondDevice(BleDataBean bean, BluetoothDevice bluetoothDevice) {
            }
        });

        MyDiverItemDecoration dividerItem = new MyDiverItemDecoration(view.getActivity(), DividerItemDecoration.VERTICAL);
        dividerItem.setDrawable(ContextCompat.getDrawable(view.getActivity(), R.drawable.settings_shape_divider));

        view.getContentRecycler().setLayoutManager(new LinearLayoutManager(view.getActivity()));
        view.getContentRecycler().setAdapter(scanAdapter);
        view.getContentRecycler().addItemDecoration(dividerItem);

        view.getBindRecycler().setLayoutManager(new LinearLayoutManager(view.getActivity()));
        view.getBindRecycler().setAdapter(pairedAdapter);
        view.getBindRecycler().addItemDecoration(dividerItem);

        // Discovery starts here only if Bluetooth is already on. Otherwise the STATE_ON broadcast
        // starts it.
        if (bluetoothAdapter.isEnabled()) {
            startDiscovery();
        }
    }

    /**
     * cancel if discovering, otherwise start
     */
    public void toggleDiscovery() {
        // Cancelling only hides the loading indicator. Restarting first clears the scan, bonded
        // and paired lists.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
            view.hideLoading();
        } else {
            clearLists();
            startDiscovery();
        }
    }

    /**
     * start device discovery with the Bluetooth adapter
     */
    public void startDiscovery() {
        // The paired list is rebuilt from the adapter's bonded set before each scan. The scan list
        // is emptied so results from a previous run do not remain.
        refreshBondedDevices();

        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (scanResults != null) {
            scanResults.clear();
        }
        bluetoothAdapter.startDiscovery();
    }

    /**
     * remove all devices from the list
     */
    public void clearLists() {
        if (scanResults != null) {
            scanResults.clear();
        }
        if (bondedDevices != null) {
            bondedDevices.clear();
        }
        if (pairedDevices != null) {
            pairedDevices.clear();
        }
        if (scanAdapter != null) {
            scanAdapter.notifyDataSetChanged();
        }
        if (pairedAdapter != null) {
            pairedAdapter.notifyDataSetChanged();
        }
    }

    private boolean containsScanned(BluetoothDevice device) {
        if (scanResults == null || scanResults.size() == 0) {
            return false;
        }
        for (BleDataBean dataBean : scanResults) {
            if (dataBean.getBleDevice().getAddress().equals(device.getAddress())) {
                Log.d("BlePersenter", "=========地址相同");
                return true;
            }
        }
        return false;
    }

    /**
     * call when our adapter needs to forget a device
     */
    public void forgetDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return;
        }

        // The stored record for this address is deleted before the lists are updated.
        MatchBTEntity entity = DatabaseManager.getInstance(view.getActivity()).findEntity(bluetoothDevice.getAddress());
        if (entity != null) {
            DatabaseManager.getInstance(view.getActivity()).deleteEntity(entity);
        }

        Set<BluetoothDevice> bounded = bluetoothAdapter.getBondedDevices();

        bondedCount = bounded.size();
        bondedDevices = new ArrayList<BluetoothDevice>(bounded);

        // If the adapter still reports the device as bonded, it is dropped locally so the count
        // and list already exclude it.
        if (bondedDevices.contains(bluetoothDevice)) {
            bondedDevices.remove(bluetoothDevice);
            bondedCount--;
        }
        removeFromList(bluetoothDevice, pairedDevices);
        updateEmptyState();
    }

    /**
     * refresh bluetooth bonded devices and call rebuildPairedList()
     * */
    private void refreshBondedDevices() {
        Set<BluetoothDevice> bounded = bluetoothAdapter.getBondedDevices();
        bondedDevices = new ArrayList<BluetoothDevice>(bounded);
        for (BluetoothDevice bluetoothDevice:bondedDevices){
            Log.d("BlePersenter", "getBondDeviceAndRefresh: "+bluetoothDevice.getAddress());
        }
        bondedCount = bondedDevices.size();
        rebuildPairedList();
    }

    /**
     * accurately rebuild the paired List fetched from bluetooth
     */
    private void rebuildPairedList() {
        if (pairedDevices != null) {
            pairedDevices.clear();
        } else {
            pairedDevices = new ArrayList<>();
        }
        if (bondedDevices != null && bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                // Paired rows are created with type 1, while scan rows use type 2.
                BleDataBean bleDataBean = new BleDataBean(1, device);
                pairedDevices.add(bleDataBean);
            }
        }
        updateEmptyState();
    }


    /**
     * update empty state of the list views
     */
    public void updateEmptyState() {
        // The paired-list title is shown exactly when the paired list has at least one entry.
        if (pairedDevices != null && pairedDevices.size() > 0) {
            view.showBindTitle();
        } else {
            view.hideBindTitle();
        }

        if (pairedAdapter != null) {
            pairedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * remove a BluetoothDevice from a given list of devices
     *
     * @param device
     * @param list
     */
    private void removeFromList(BluetoothDevice device, List<BleDataBean> list) {
        if (device == null || list == null || list.size() <= 0) {
            return;
        }
        Iterator<BleDataBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            BleDataBean bean = iterator.next();
            // Rows without a device or address are skipped. Only the first matching row is
            // removed.
            if (bean.getBleDevice() == null || bean.getBleDevice().getAddress() == null) {
                continue;
            }
            if (bean.getBleDevice().getAddress().equals(device.getAddress())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * pair a bluetooth device
     *
     * @param bluetoothDevice
     */
    private void pairDevice(BluetoothDevice bluetoothDevice, TextView statusTextView, int position) {
        boolean result;
        // Discovery is stopped before bonding because an active inquiry competes with the bond
        // procedure for the radio.
        bluetoothAdapter.cancelDiscovery();
        // The device is fetched again by address, so the bond state is read and createBond is
        // invoked on the adapter's own object rather than the one held by the list row.
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(bluetoothDevice.getAddress());
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            Log.d("BlePersenter", "onConnect: 正在配对--->");
            // The row position and its status view are stored so the bond-state broadcast can
            // update that row's text while bonding.
            this.pendingPosition = position;
            this.statusTextView = statusTextView;
            try {
                // createBond is reached by reflection. Any exception sets result to false, and no
                // bond broadcast follows from this call.
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                result = (Boolean) createBondMethod.invoke(bluetoothDevice);
            } catch (Exception e) {
                result = false;
                Log.d("BlePersenter", "onConnect: 配对失败--->");
                e.printStackTrace();
            }
        } else {
            Log.d("BlePersenter", "onConnect: 已经配对--->");
        }
    }

    /**
     * 返回值:true 表示解绑 false 表示没有取消配对
     * */
    public boolean unpairDevice(BluetoothDevice bluetoothDevice){
        boolean result = false;
        try {
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(bluetoothDevice.getAddress());
            // removeBond is reached by reflection. Any exception, a null device included, makes
            // this method return false.
            Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
            result = (Boolean) removeBondMethod.invoke(bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * set the bluetooth adapter's name
     */
    public void setAdapterName(String name) {
        bluetoothAdapter.setName(name);
    }

    /**
     * enable the bluetooth adapter
     */
    public void enableAdapter() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * disable the bluetooth adapter
     */
    public void disableAdapter() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * returns true if the bluetooth adapter is enabled
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * returns the name of the bluetooth adapter
     */
    public String getAdapterName() {
        return bluetoothAdapter.getName();
    }

    /**
     * returns true if the bluetooth adapter is discoverable
     */
    public boolean isDiscoverable() {
        return bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }

    /**
     * call when we want to make the device discoverable by other Bluetooth devices on the network
     */
    public void makeDiscoverable(int timeToDiscoverable) {
        try {
            // setDiscoverableTimeout and setScanMode are looked up by reflection. If either lookup
            // or call throws, the error is printed and the scan mode may be left as it was.
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", new Class[]{Integer.TYPE});
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", new Class[]{Integer.TYPE, Integer.TYPE});
            setScanMode.setAccessible(true);

            setDiscoverableTimeout.invoke(bluetoothAdapter, timeToDiscoverable);
            // The same value is passed as the timeout and as the duration argument of setScanMode.
            setScanMode.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, timeToDiscoverable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * call when we want to make the device not discoverable via Bluetooth
     */
    public void makeNotDiscoverable() {
        // This acts on the adapter from BluetoothAdapter.getDefaultAdapter, not the field. A
        // timeout of 1 with SCAN_MODE_CONNECTABLE keeps the device connectable but ends
        // discoverability.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", new Class[]{Integer.TYPE});
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", new Class[]{Integer.TYPE, Integer.TYPE});
            setScanMode.setAccessible(true);

            setDiscoverableTimeout.invoke(adapter, 1);
            setScanMode.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * add a device to the paired list
     */
    private void addPairedDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }

        //已配对的设备从搜索列表移除
        removeFromList(device, scanResults);
        // scanAdapter is created in initView, so this needs initView to have run before any bond
        // broadcast arrives.
        scanAdapter.notifyDataSetChanged();

        BleDataBean bluetoothDeviceBeanDataItem = new BleDataBean(1, device);
        if (pairedDevices != null) {
            pairedDevices.add(bluetoothDeviceBeanDataItem);
        } else {
            pairedDevices = new ArrayList<>();
            pairedDevices.add(bluetoothDeviceBeanDataItem);
        }
        updateEmptyState();
    }


    /**
     * The pin is shown as a decimal string. If the key extra was missing, it shows
     * BluetoothDevice.ERROR.
     */
    private void showPairingDialog(int pin, BluetoothDevice device) {
        pendingDevice = device;
        pairDialog = BlePairDialog.showPairDialog(view.getActivity().getSupportFragmentManager(),
                device.getName(), pin + "", new BlePairDialog.ConfirmListener() {
                    @Override
                    public void onResult(boolean flag) {
                        // setPairingConfirmation is public only from API 19 (KITKAT). Below that
                        // the answer is only logged, and the dialog is left open.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (flag) {
                                if (pendingDevice != null) {
                                    pendingDevice.setPairingConfirmation(true);
                                    dismissPairDialog();
                                }
                            } else {
                                if (pendingDevice != null) {
                                    pendingDevice.setPairingConfirmation(false);
                                    dismissPairDialog();
                                }
                            }
                        } else {
                            LogUtils.i("蓝牙功能暂且没有适配sdk 19以下");
                        }
                    }
                });
    }

    /**
     * pairDialog is set to null after dismissing, so repeated calls from BOND_NONE and destroy()
     * do nothing.
     */
    private void dismissPairDialog() {
        if (pairDialog != null) {
            pairDialog.dismiss();
            pairDialog = null;
        }
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            switch (action) {
                //搜索设备
                case BluetoothDevice.ACTION_FOUND:
                    // 当远程蓝牙设备被发现, 则将其添加到可用设备的列表
                    Logger2.log("found:" + device.getName() + "bondstate: " + device.getBondState());
                    // Bonded devices are kept out of the scan list because they belong in the
                    // paired list. containsScanned removes duplicates by address, since discovery
                    // can report the same device more than once.
                    if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        if (!containsScanned(device)) {
                            BleDataBean bluetoothDeviceBeanDataItem = new BleDataBean(2, device);
                            scanResults.add(bluetoothDeviceBeanDataItem);
                            scanAdapter.notifyDataSetChanged();
                            // The first device found reveals the content list if it was hidden.
                            if (view.getContentRecycler().getVisibility() != View.VISIBLE) {
                                view.setContentVisible(true);
                                view.onContentShown();
                            }
                            Log.d("BlePersenter", "名字：" + device.getName() + "        地址：" + device.getAddress());
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    int barkey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT,
                            BluetoothDevice.ERROR);
                    // Only the passkey-confirmation variant is handled. Other pairing variants are
                    // not aborted and pass on to other receivers.
                    if (barkey == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION) {
                        int pin = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, BluetoothDevice.ERROR);

                        final BluetoothDevice device2 = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device2 != null) {
                            showPairingDialog(pin, device2);
                            Log.d("BlePersenter", "======ble收到蓝牙配对广播");
                        }
                        // Aborting in this branch keeps other receivers from handling the same
                        // passkey-confirmation request. It runs even when the device extra is null
                        // and no dialog is shown.
                        abortBroadcast();
                    }
                    break;
                //蓝牙搜索状态
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    Log.d("BlePersenter", "onBondDevice: 开始搜索--->");
                    view.showLoading();
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    Log.d("BlePersenter", "onBondDevice: 搜索结束--->");
                    view.hideLoading();
                    break;
                //蓝牙状态
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    Log.d("BlePersenter", "蓝牙绑定状态改变！");
                    if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                        Log.d("BlePersenter", "设备正在绑定中...");
                        if (statusTextView != null) {
                            statusTextView.setVisibility(View.VISIBLE);
                            statusTextView.setText(context.getString(R.string.bt_match));
                        }
                    } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        Log.d("BlePersenter", "设备已绑定！");
                        if (statusTextView != null) {
                            statusTextView.setVisibility(View.GONE);
                            statusTextView.setText("");
                            AppUtil.showToast(AppUtil.getString4(R.string.setting_module_bind_success));
                        }
                        // This moves the device from the scan list into the paired list.
                        addPairedDevice(device);
                        // If the selected bean is already in the paired list, an A2DP connect is
                        // chained straight after a successful bond.
                        if (pairedDevices.contains(selectedBean)) { //绑定成功之后连接A2DP
                            itemClickListener.onBondDevice(selectedBean, device);
                        }
                        pairingInProgress = false;
                    } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        Log.d("BlePersenter", "设备未绑定！");
                        // BOND_NONE follows both a failed pairing and an unbind. The view's match
                        // flag picks the toast, and it is reset so the next BOND_NONE counts as a
                        // failure.
                        dismissPairDialog();
                        if (statusTextView != null) {
                            statusTextView.setVisibility(View.GONE);
                            statusTextView.setText("");
                            if (view.isMatchFlag()) {
                                AppUtil.showToast(AppUtil.getString4(R.string.setting_module_unbind));
                                view.setMatchFlag(false);
                            } else {
                                AppUtil.showToast(AppUtil.getString4(R.string.setting_module_bind_failed));
                            }
                        }
                        pairingInProgress = false;
                    }
                    break;
                //蓝牙开关
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra defaults to 0, which matches no case. Only STATE_ON reacts:
                    // toggleDiscovery clears the lists and starts a new scan unless one is
                    // running.
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (bluetoothState) {

                        case BluetoothAdapter.STATE_ON:
                            toggleDiscovery();
                            view.setDetectionChecked(true);
                            break;
                    }
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    final int ac2dpState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                    // When no row was selected, the bean is looked up by address in the paired
                    // list, and broadcasts for devices not in that list are ignored. Once set,
                    // selectedBean is reused for every later broadcast whatever the device
                    // address.
                    if (selectedBean == null) {
                        for (BleDataBean dataBean : pairedDevices) {
                            if (dataBean.getBleDevice() != null && dataBean.getBleDevice().getAddress().
                                    equals(device.getAddress())) {
                                selectedBean = dataBean;
                                break;
                            }
                        }
                        if (selectedBean == null) return;
                    }
                    if (ac2dpState == BluetoothA2dp.STATE_CONNECTING) {
                        selectedBean.setmConnectState(BluetoothA2dp.STATE_CONNECTING);
                        pairedAdapter.notifyDataSetChanged();
                    } else if (ac2dpState == BluetoothA2dp.STATE_CONNECTED) {
                        selectedBean.setmConnectState(BluetoothA2dp.STATE_CONNECTED);
                        pairedAdapter.notifyDataSetChanged();
                    } else if (ac2dpState == BluetoothA2dp.STATE_DISCONNECTING) {
                        selectedBean.setmConnectState(BluetoothA2dp.STATE_DISCONNECTING);
                        pairedAdapter.notifyDataSetChanged();
                    } else if (ac2dpState == BluetoothA2dp.STATE_DISCONNECTED) {
                        selectedBean.setmConnectState(BluetoothA2dp.STATE_DISCONNECTED);
                        pairedAdapter.notifyDataSetChanged();
                        // The view's A2DP flag tells a user-requested disconnect apart from a
                        // failed link. It is reset after use.
                        if (view.isA2dpFlag()) {
                            AppUtil.showToast(AppUtil.getString4(R.string.setting_module_a2dp_unlink));
                            view.setA2dpFlag(false);
                        } else {
                            AppUtil.showToast(AppUtil.getString4(R.string.setting_module_a2dp_link_failed));
                        }
                    }
                    break;
                case BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED:
                    // The playing state is read and discarded, so it has no effect on the lists.
                    intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);
                    break;
            }
        }
    };

    /**
     * The receiver is unregistered before view is nulled, so no broadcast reaches a null view.
     * After this, any method that uses view will throw.
     */
    public void destroy() {
        dismissPairDialog();
        view.getActivity().unregisterReceiver(bluetoothReceiver);
        if (lifecycle != null) {
            lifecycle.onDestroy();
        }
        lifecycle = null;
        view = null;
    }

}
