/*
 * Lazily created singleton that keeps the Context from its first call and the default Bluetooth
 * adapter; it reads the adapter's hardware address and unregisters a receiver when one is marked
 * registered.
 */
package com.fenrorex.settings.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * 蓝牙帮助类
 */

public class BluetoothHelper {


    public static String TAG = BluetoothHelper.class.getCanonicalName();

    private static BluetoothHelper instance = null;

    private Context context;

    private BluetoothAdapter adapter;

    private boolean registered;

    private BroadcastReceiver receiver ;


    public static BluetoothHelper getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed on later calls are ignored.
        if ( instance == null ) {
            instance = new BluetoothHelper(context);
        }
        return instance;
    }

    private BluetoothHelper(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void unregister() {
        // The flag keeps unregisterReceiver from being called twice for the same receiver.
        if ( registered ) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }


    public String getAddress() {
        // getDefaultAdapter returns null on devices without Bluetooth, so this call needs
        // Bluetooth hardware.
        return adapter.getAddress();
    }
}
