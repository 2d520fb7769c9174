package com.fenrorex.settings.entity;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device in the scan or paired list. The flag is the row's view type (1 paired,
 * 2 found); the connect state holds a BluetoothProfile state.
 */
public class BleDataBean {
    private int flag;
    private BluetoothDevice bleDevice;
    private int mConnectState;

    public BleDataBean(int flag, BluetoothDevice bleDevice) {
        this.flag = flag;
        this.bleDevice = bleDevice;
    }

    public int getFlag() {
        return flag;
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public int getmConnectState() {
        return mConnectState;
    }

    public void setmConnectState(int mConnectState) {
        this.mConnectState = mConnectState;
    }
}
