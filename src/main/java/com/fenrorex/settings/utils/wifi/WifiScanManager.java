/*
 * Keeps a sorted list of AccessPoint objects for nearby and saved Wi-Fi networks and reports
 * changes to one ScanListener. The constructor registers a broadcast receiver, and handleBroadcast
 * sends scan-result broadcasts to a list rebuild and network-state broadcasts to a rebuild plus a
 * connection update. buildAccessPointList merges saved configurations with recent scan results and
 * reuses AccessPoint objects from the previous list. updateNetworkState refreshes the cached
 * connection fields, re-sorts and notifies. ScanHandler requests a scan every ten seconds while
 * resumed; pauseScanning, a disabled Wi-Fi state or destroy stops it.
 */
package com.fenrorex.settings.utils.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.fenrorex.logger.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiScanManager {

    /**
     * Shared instance, created lazily by getInstance and cleared by destroy only when it is this
     * object.
     */
    private static WifiScanManager instance;
    private Context              context;
    /**
     * The list from the last rebuild. A rebuild removes each reused entry from it and then
     * replaces the whole field with a new list.
     */
    private List<AccessPoint>    accessPoints        = new ArrayList<>();
    private WifiManager          wifiManager;
    private BroadcastReceiver    receiver;
    /**
     * Refreshed by updateNetworkState and isConnectedTo, and set to null when Wi-Fi is disabling
     * or disabled. While it is null, findConfiguration returns null.
     */
    private WifiInfo             wifiInfo;
    /**
     * Holds the last non-null NetworkInfo passed to updateNetworkState.
     */
    private NetworkInfo          networkInfo;
    /**
     * Null while scanning is paused; resumeScanning creates it again.
     */
    private ScanHandler          scanHandler;
    private boolean              hasSavedNetworks;
    private MessageHandler2      handler;
    /**
     * Mirrors NetworkInfo.isConnected from the last network-state broadcast, except a connected
     * "<unknown ssid>" broadcast, which leaves it unchanged.
     */
    private final AtomicBoolean  connected      = new AtomicBoolean(false);
    private ScanListener         listener;
    /** The latest scan results, indexed by BSSID. */
    private HashMap<String, ScanResult> scanResults = new HashMap<>();
    private boolean              wifiEnabled;
    /** Number of scans collected so far. */
    private Integer scanCount = 0;
    /**
     * A BSSID stays in scanResults while it was seen in the current count or the three before it.
     * For example, at scanCount 5 the cutoff is 2, so entries last seen in counts 2 to 5 are kept
     * and older ones are dropped.
     */
    private static final int         EXTRA_PERIOD = 3;
    /** Scan results and which scan they were seen in */
    private HashMap<String, Integer> lastSeenScan = new HashMap<>();

    /**
     * Message codes for MessageHandler2. MESSAGE_WIFI_CHANGED reaches the default branch there.
     */
    private static final int MESSAGE_ACCESS_POINT_CHANGED = 0;
    private static final int MESSAGE_NETWORK_INFO_CHANGED = 1;
    private static final int MESSAGE_WIFI_CHANGED         = 2;

    /**
     * Registers the receiver at once, so broadcasts are handled even before a listener is set.
     */
    public WifiScanManager(Context context) {
        this.context = context;
        // Looks up the Wi-Fi service through the application context rather than the context
        // passed in.
        wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiEnabled = wifiManager.isWifiEnabled();
        Looper messageLooper = Looper.getMainLooper();
        handler = new MessageHandler2(messageLooper);
        registerWifiReceiver();
    }

    /**
     * Runs on the main looper. Both handled messages call their targets with false, so a rebuild
     * from here does not notify the listener, and a network update here re-sorts only if an access
     * point changed.
     */
    private final class MessageHandler2 extends Handler {

        public MessageHandler2(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ACCESS_POINT_CHANGED:
                    updateAccessPoints(false);
                    break;
                case MESSAGE_NETWORK_INFO_CHANGED:
                    updateNetworkState((NetworkInfo) msg.obj, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Not synchronized. Only the context from the first call is kept, and later calls ignore their
     * argument until destroy clears the instance.
     */
    public static WifiScanManager getInstance(Context context){
        if (instance==null){
            instance=new WifiScanManager(context);
        }
        return instance;
    }

    /**
     * RSSI_CHANGED_ACTION is registered, but handleBroadcast has no branch for it, so those
     * broadcasts are ignored.
     */
    private void registerWifiReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcast(intent);
            }
        };
        context.registerReceiver(receiver, filter);
    }

    /**
     * Any exception, such as unregistering a receiver that is not registered, is printed and
     * swallowed, so destroy still goes on to pauseScanning.
     */
    private void unregisterWifiReceiver(){
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Drops the handler after cancelling, so the next resumeScanning starts with a fresh retry
     * count.
     */
    public void pauseScanning() {
        if (scanHandler != null) {
            scanHandler.cancelScan();
            scanHandler = null;
        }
    }

    /**
     * If Wi-Fi is off, no scan is requested here. The WIFI_STATE_ENABLED broadcast calls this
     * method again once the radio is on.
     */
    public void resumeScanning() {
        if (scanHandler == null) {
            scanHandler = new ScanHandler();
        }
        Logger2.log("resumeScanning start:");
        handler.sendEmptyMessage(MESSAGE_WIFI_CHANGED);
        if (wifiManager.isWifiEnabled()) {
            scanHandler.requestScan();
        }
    }

    private void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            handleWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            Logger2.log("resumeScanning end:");
            // Only this path passes true, so only scan-result broadcasts hand the rebuilt list to
            // the listener from updateAccessPoints.
            updateAccessPoints(true);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            final NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Rebuilds the list without notifying; the updateNetworkState call below decides
            // whether the listener hears about it.
            updateAccessPoints(false);
            Logger2.log("-----info isConnected:" + info.isConnected());
            Logger2.log(" -----extrainfo:" + info.getExtraInfo());
            // A connected state with the placeholder SSID is only logged. Neither the connected
            // flag nor the cached network state changes.
            if ("<unknown ssid>".equals(info.getExtraInfo()) && info.isConnected()) {
                Logger2.log(" -----extrainfo2:" + info.getExtraInfo());
            } else if (!connected.get() && info.isConnected()) {
                connected.set(info.isConnected());
                updateNetworkState(info, true);
            } else {
                connected.set(info.isConnected());
                updateNetworkState(info, false);
            }
        }
    }

    public boolean isConnected() {
        return connected.get();
    }

    /**
     * Unlike pauseScanning, disabling keeps scanHandler and only cancels its pending scan. A later
     * WIFI_STATE_ENABLED then reuses that handler through resumeScanning.
     */
    private void handleWifiState(int state) {
        switch (state) {
            case WifiManager.WIFI_STATE_ENABLED:
                resumeScanning();
                break;
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
            default:
                wifiInfo = null;
                networkInfo = null;
                if (scanHandler != null) {
                    scanHandler.cancelScan();
                }
                break;
        }
    }

    /**
     * Builds nothing unless the radio reports ENABLED. The rebuilt list is stored in accessPoints
     * even when no listener is told.
     */
    public void updateAccessPoints(boolean handleInBackground) {
        final int wifiState = wifiManager.getWifiState();

        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                // Generate a list of accessPoints:
                final List<AccessPoint> found = buildAccessPointList(context, wifiManager, wifiInfo, networkInfo);
                if(handleInBackground && listener != null){
                    listener.onScanUpdated(found, true);
                }
                break;
            default:
        }
    }

    /**
     * Works in two passes. The first pass adds saved networks that have a scan result with the
     * same SSID and security type. The second pass adds every other visible, non-hidden,
     * non-ad-hoc scan result as an unconfigured entry. Both passes reuse old AccessPoint objects
     * where they match.
     */
    private List<AccessPoint> buildAccessPointList(Context context, WifiManager manager, WifiInfo info, NetworkInfo netInfo) {

        // Aliases the previous list. The obtain methods remove each reused entry from it, so an
        // old AccessPoint moves to the new list at most once, and unmatched old entries are
        // dropped.
        final List<AccessPoint> outputList = accessPoints;
        final List<AccessPoint> accessPointsList = new ArrayList<>();
        if (outputList != null) {
            for (AccessPoint accessPoint : outputList) {
                // Configs are cleared on every old entry before matching, so an AP keeps a config
                // only if this rebuild attaches one again.
                accessPoint.clearConfig();
            }
        }
        // Map configured networks to currently visible APs:
        final MultiValueMap<String, AccessPoint> apMap = new MultiValueMap<>();

        // Get current connection data:
        WifiConfiguration connected = null;
        if (info != null) {
            final int netId = info.getNetworkId();
            connected = findConfiguration(netId);
        }
        // Map ScanResults to what's in WifiConfiguration:
        Collection<ScanResult> results = collectScanResults();
        final List<WifiConfiguration> configs = manager.getConfiguredNetworks();
        if (configs != null) {
            hasSavedNetworks = configs.size() != 0;
            for (WifiConfiguration config : configs) {

                final AccessPoint accessPoint = obtainAccessPointForConfig(config, outputList);
                // If @config and @connected reference the same network,
                // ensure they are in sync:
                if (info != null && netInfo != null && !config.isPasspoint()) {
                    accessPoint.updateFromConnection(connected, info, netInfo);
                }
                boolean matchFound = false;
                if (!config.isPasspoint()) {
                    for (ScanResult result : results) {
                        // A saved network counts as visible only when both the SSID and the
                        // security type of a scan result match its config.
                        if (result.SSID.equals(accessPoint.ssid) && AccessPoint.getSecurityType(result) == AccessPoint.getConfigSecurity(config)) {
                            matchFound = true;
                            break;
                        }
                    }
                }

                // Configured and visible in the scan results:
                if (matchFound) {
                    accessPointsList.add(accessPoint);
                }


                if (!config.isPasspoint()) {
                    // The map lets the scan pass below match results to saved access points by
                    // SSID, including saved ones not added to the output.
                    apMap.put(accessPoint.ssid, accessPoint);
                }
            }
        }
        // Now, for each ScanResult, either match an existing Access
        // Point or
        // add an unconfigured one:
        if (results != null) {
            for (ScanResult result : results) {
                // Ignore hidden and ad-hoc networks.
                if (result.SSID == null || result.SSID.length() == 0 || result.capabilities.contains("[IBSS]")) {
                    continue;
                }
                // See if this scan result matches one of our current
                // APs:
                boolean found = false;
                // For an SSID not in the map, get returns an empty list, so the loop body does not
                // run and the result is treated as unconfigured.
                for (AccessPoint accessPoint : apMap.get(result.SSID)) {
                    if (accessPoint.updateFromScan(result)) {
                        found = true;
                        break;
                    }
                }
                // No match (this is unconfigured):
                if (!found) {
                    final AccessPoint accassPoint = obtainAccessPointForScan(result, outputList);
                    // Connection data:
                    if (info != null && netInfo != null) {
                        accassPoint.updateFromConnection(connected, info, netInfo);
                    }
                    // If @connected is a passpoint network bound to this BSSID, attach its config:
                    if (info != null && info.getBSSID() != null && info.getBSSID().equals(result.BSSID) && connected != null && connected.isPasspoint()) {
                        accassPoint.setConfig(connected);
                    }
                    accessPointsList.add(accassPoint);
                    // Registering the new AP means a later result with the same SSID, such as a
                    // second BSSID of the same network, can merge into it through updateFromScan
                    // instead of creating another entry.
                    apMap.put(accassPoint.ssid, accassPoint);
                }
            }
        }
        // Sort the list and keep it for later updates:
        Collections.sort(accessPointsList);
        accessPoints = accessPointsList;
        return accessPointsList;
    }

    /** Gets an AP for which @config exists. */
    private AccessPoint obtainAccessPointForConfig(WifiConfiguration config, List<AccessPoint> previous) {
        if (previous != null) {
            for (int i = 0, count = previous.size(); i < count; ++i) {
                final AccessPoint result = previous.get(i);
                if (result.matchesConfig(config)) {
                    // Transfer AP from old list to the returned list:
                    result.updateFromConfig(config);
                    return previous.remove(i);
                }
            }
        }
        return new AccessPoint(context, config);
    }

    /** Gets an AP for which @scan exists. */
    private AccessPoint obtainAccessPointForScan(ScanResult scan, List<AccessPoint> previous) {
        if (previous != null) {
            for (int i = 0, count = previous.size(); i < count; ++i) {
                final AccessPoint result = previous.get(i);
                if (result.matchesScanResult(scan)) {
                    // Transfer AP from old list to the new one:
                    result.updateFromScan(scan);
                    return previous.remove(i);
                }
            }
        }
        return new AccessPoint(context, scan);
    }

    /**
     * Refreshes the shared wifiInfo as a side effect. The comparison uses the SSID with quotes
     * stripped, because WifiInfo reports it quoted.
     */
    public boolean isConnectedTo(AccessPoint ap) {
        if (wifiManager.isWifiEnabled() && ap != null) {
            wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && ap.ssid != null && ap.ssid.equals(AccessPoint.stripQuotes(wifiInfo.getSSID()))) {
                return true;
            }
        }
        return false;
    }

    private void updateNetworkState(NetworkInfo info, boolean forciblyRefresh) {
        if (wifiManager.isWifiEnabled()) {
            // While an IP address is being obtained, the periodic scan loop stops. Any other state
            // keeps scanning.
            if (info != null && info.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                if (scanHandler != null) {
                    scanHandler.cancelScan();
                }
            } else {
                if (scanHandler != null) {
                    scanHandler.requestScan();
                }
            }
            wifiInfo = wifiManager.getConnectionInfo();
            if (info != null) {
                // A null info keeps the earlier networkInfo, so access points below are still
                // updated against the last known state.
                networkInfo = info;
            }
            WifiConfiguration config = null;
            if (wifiInfo != null) {
                int isConnectedNetId = wifiInfo.getNetworkId();
                config = findConfiguration(isConnectedNetId);
            }
            if (accessPoints != null) {
                boolean refresh = false;
                // Uses |= rather than ||, so every access point gets updateFromConnection even
                // after one reports a change.
                for (int i = accessPoints.size() - 1; i >= 0; --i) {
                    refresh |= accessPoints.get(i).updateFromConnection(config, wifiInfo, networkInfo);
                }
                // Resort when forced or when any access point changed.
                if (forciblyRefresh) {
                    // A forced refresh sorts and notifies even when no access point reported a
                    // change. The listener receives the internal list itself.
                    synchronized (accessPoints) {
                        Collections.sort(accessPoints);
                    }
                    if (listener != null) {
                        Logger2.log("------updateNetworkInfo boolean refresh:" + refresh);
                        Logger2.log("-------isConnected:" + connected.get());
                        listener.onScanUpdated(accessPoints, false);
                    }
                } else {
                    if (refresh) {
                        synchronized (accessPoints) {
                            Collections.sort(accessPoints);
                        }
                        if (listener != null) {
                            Logger2.log("-------forciblyRefresh:" + forciblyRefresh);
                            Logger2.log("--------isConnected:" + connected.get());
                            listener.onScanUpdated(accessPoints, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first saved config with the given id. It returns null whenever the wifiInfo
     * field is null, even if an id matches.
     */
    private WifiConfiguration findConfiguration(int networkId) {
        final List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration configuration : configs) {
                if (wifiInfo != null && networkId == configuration.networkId) {
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * Unregisters before pausing. The singleton is cleared only if it is this object, so
     * destroying a separately constructed manager leaves the shared one alone.
     */
    public void destroy(){
        unregisterWifiReceiver();
        pauseScanning();
        if (instance == this) {
            instance = null;
        }
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Blocks the calling thread. It re-reads the state every 30 ms for up to about 3000 ms of
     * uptime and returns the last reading. If the radio is still off after roughly 100 polls, it
     * returns false.
     */
    public boolean enableWifi() {
        wifiEnabled = wifiManager.isWifiEnabled();
        if (!wifiEnabled) {
            wifiManager.setWifiEnabled(true);
            long savedTime = SystemClock.uptimeMillis();
            do {
                wifiEnabled = wifiManager.isWifiEnabled();
                if (wifiEnabled) break;
                sleep(30);
            } while ((SystemClock.uptimeMillis() - savedTime) < 3000);
        }
        return wifiEnabled;
    }

    public boolean disableWifi() {
        // Refreshes the flag first, so no disable request is sent if Wi-Fi is already off.
        // The return value is true when Wi-Fi reads as off afterwards.
        wifiEnabled = wifiManager.isWifiEnabled();
        if (wifiEnabled) {
            wifiManager.setWifiEnabled(false);
        }
        wifiEnabled = wifiManager.isWifiEnabled();
        return !wifiEnabled;
    }

    /** Returns the latest results */
    private Collection<ScanResult> collectScanResults() {
        // Increments once per call, and each call comes from a rebuild, so this counts rebuilds
        // rather than system scans.
        scanCount ++;
        for (ScanResult result: wifiManager.getScanResults()) {
            // Results are keyed by BSSID, so a newer result for the same BSSID replaces the older
            // one and gets the current scan number.
            scanResults.put(result.BSSID, result);
            lastSeenScan.put(result.BSSID, scanCount);
        }
        // Drop results not seen in the last few scans
        if (scanCount > EXTRA_PERIOD) {
            Integer expireScanCount = scanCount - EXTRA_PERIOD;
            Iterator<Map.Entry<String, Integer>> i = lastSeenScan.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, Integer> e = i.next();
                // Strictly less than the cutoff. An entry last seen exactly at scanCount minus
                // EXTRA_PERIOD is kept for one more call.
                if (e.getValue() < expireScanCount) {
                    ScanResult result = scanResults.get(e.getKey());
                    scanResults.remove(e.getKey());
                    i.remove();
                }
            }
        }

        // HashMap.values() is a live view, so later calls that change scanResults also change the
        // collection returned here.
        return scanResults.values();
    }

    /**
     * An interrupt ends the sleep early. The exception is printed and the polling loop in
     * enableWifi carries on.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    public void setListener(ScanListener listener){
        this.listener = listener;
    }

    /**
     * Created without a looper argument, so it uses the looper of the thread that calls
     * resumeScanning. Message 0 means "scan now". A successful scan schedules the next one 10
     * seconds later, and a failed scan is retried after 10 seconds until three failures in a row
     * stop the loop.
     */
    class ScanHandler extends Handler {
        private int    retry   = 0;
        void requestScan() {
            // Keeps at most one pending scan message, so repeated requests do not stack up extra
            // scan cycles.
            if (hasMessages(0) == false) {
                sendEmptyMessage(0);
            }
        }

        void cancelScan() {
            // Resets the failure count so a later requestScan gets three fresh attempts.
            retry = 0;
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                if (wifiManager.startScan()) {
                    Logger2.log("startScan:");
                    retry = 0;
                } else if (++retry >= 3) {
                    // Give up after three failed attempts
                    retry = 0;
                    if (context != null) {
                        return;
                    }
                    return;
                }
                sendEmptyMessageDelayed(0, 10_000L);
            }
        }
    }

    /**
     * A map from key to list of values, used to look up access points by SSID when several share
     * one SSID.
     */
    private static class MultiValueMap<K, V> {
        private final HashMap<K, List<V>> map = new HashMap<>();

        List<V> get(K key) {
            List<V> values = map.get(key);
            // The empty list returned for a missing key is immutable. Callers must add values
            // through put, which creates a real list for the key.
            return values == null ? Collections.<V>emptyList() : values;
        }

        void put(K key, V value) {
            List<V> values = map.get(key);
            if (values == null) {
                values = new ArrayList<>(3);
                map.put(key, values);
            }
            values.add(value);
        }
    }

    /**
     * fromInBackground is true only for rebuilds caused by scan-result broadcasts and false for
     * updates from updateNetworkState. In both cases the list passed is the manager's current
     * internal list.
     */
    public interface ScanListener{
        void onScanUpdated(List<AccessPoint> list,boolean fromInBackground);
    }
}
