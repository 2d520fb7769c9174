/*
 * Holds the last ScanCallback given to getScanBleDevice, replacing any earlier one; onDestroy has
 * an empty body.
 */
package com.fenrorex.settings.activity.bluetooth;

public class BlePresenter implements BleContract.BleModel {

    private BleContract.ScanCallback callback;

    @Override
    public void onDestroy() {

    }

    @Override
    public void getScanBleDevice(BleContract.ScanCallback scanCallback) {
        callback = scanCallback;
    }
}
