/*
 * One shared instance, made on first use, wraps the WifiManager and ConnectivityManager taken from
 * the application context. The connection checks look only at the active network's type and state.
 * The address is unpacked from WifiInfo's int. The hotspot calls go to WifiManager's hidden
 * isWifiApEnabled and setWifiApEnabled through reflection and give false when anything fails.
 */
package com.fenrorex.settings.utils.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fenrorex.logger.Logger2;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Wi-Fi state for the settings screens: which network is up, the device's Wi-Fi address, and the
 * hotspot, which the platform only switches through its hidden WifiManager methods.
 */
public class WifiHelper {

    private static WifiHelper instance;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    public WifiHelper(Context context) {
        // Both services come from the application context, so the shared instance keeps no
        // activity alive.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiHelper getInstance(Context context) {
        // Only the first caller's context is used; later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    public boolean isWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean isMobileConnected() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    private boolean isConnected(int type) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Only the active network counts, so with Wi-Fi joined but mobile data active,
        // isWifiConnected returns false.
        return info != null && info.getType() == type && info.isConnected();
    }

    /**
     * The IPv4 address of the Wi-Fi connection, or "" without one.
     */
    public String getLocalIpAddress(Context context) {
        WifiInfo info = wifiManager.getConnectionInfo();
        // An address of 0 means none is set, and a missing WifiInfo is treated the same way.
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return "";
        }
        // The int holds the first octet in its lowest byte; for example 0x0101A8C0 prints as
        // 192.168.1.1.
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    public boolean isWifiApEnabled() {
        try {
            // Found by reflection because the method is hidden; any failure, a missing method
            // included, is logged and reads as off.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            Logger2.warn("isWifiApEnabled: " + e);
            return false;
        }
    }

    /**
     * Starts the hotspot with the given name and password; type 0 is open, any other is WPA-PSK.
     * Wi-Fi is switched off first, since the radio cannot serve both.
     */
    public boolean startHotspot(String name, String pwd, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // The name is used exactly as given, with no quotes added.
        config.SSID = name;
        if (type == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // The password is set only for WPA-PSK and is ignored for an open hotspot.
            config.preSharedKey = pwd;
        }
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        return setWifiApEnabled(config, true);
    }

    public boolean disableHotspot() {
        // A null configuration with false switches the hotspot off.
        return setWifiApEnabled(null, false);
    }

    private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Returns what the hidden method returns; any exception is logged and gives false, so
            // false can mean either refused or not reachable.
            return (Boolean) method.invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            Logger2.warn("setWifiApEnabled: " + e);
            return false;
        }
    }
}
