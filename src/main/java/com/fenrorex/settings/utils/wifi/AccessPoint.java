/*
 * Models one Wi-Fi network for the settings list, built either from a saved WifiConfiguration or
 * from a ScanResult. updateFromScan folds later scan results into it when SSID and security type
 * match, keeping recent ones in an LRU cache keyed by BSSID. updateFromConnection and
 * setConnectionInfo attach or drop the live WifiInfo and NetworkInfo. An rssi of Integer.MAX_VALUE
 * means no signal reading yet. compareAccessPoint defines the list order and is reused by
 * compareTo and equals.
 */
package com.fenrorex.settings.utils.wifi;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * wifi数据模型类
 */
public class AccessPoint implements Comparable {

    /**
     * wifi state不同状态值的判断
     */
    public final static int state_connected = 2;
    /**
     * These connectState values are written by the list adapter as it binds rows.
     */
    public final static int state_no_connecting = 0;
    public final static int state_connecting = 3;//正在连接中

    /**
     * wifi pwd state判断
     */
    public final static int security_none = 0;
    /**
     * getSecurityType and getConfigSecurity return these values, plus an unnamed 3 for EAP or
     * 802.1X networks.
     */
    public final static int security_wep = 1;
    public final static int security_psk = 2;

    private ScanResult scanResult;

    /**
     * Notified when this AccessPoint changes.
     */
    public interface AccessPointListener {
        public void onOrderChanged(AccessPoint w);

        void onChanged(AccessPoint w);
    }

    public int connectState; //当前连接状态值
    public String ssid;
    public int security;//security pwd type
    public int networkId;
    /**
     * Set only for PSK networks: 0 means neither WPA variant, 1 WPA, 2 WPA2 and 3 both, as
     * computed by getPskType.
     */
    public int pskType;
    private Context context;
    private int rssi;
    private long seenTimestamp;
    private WifiConfiguration config;
    private WifiInfo wifiInfo;
    private NetworkInfo networkInfo;
    private AccessPointListener accessPointListener;
    private static final int mMaxLevel = 4;
    /**
     * Holds at most 32 scan results, one per BSSID; a 33rd distinct BSSID evicts the least
     * recently used entry.
     */
    public LruCache<String, ScanResult> scanResultCache;

    public AccessPoint(Context context, WifiConfiguration config) {
        this.networkId = -1;
        this.pskType = 0;
        // Integer.MAX_VALUE marks "no signal seen": getLevel returns -1 for it and
        // compareAccessPoint sorts such entries after ones with a reading.
        this.rssi = Integer.MAX_VALUE;//最大整数
        this.seenTimestamp = 0;
        this.scanResultCache = new LruCache(32);

        this.context = context;
        // A null config leaves ssid unset, which later ssid-based calls such as hashCode and
        // matchesScanResult would hit.
        updateFromConfig(config);
    }

    public AccessPoint(Context context, ScanResult result) {
        this.networkId = -1;
        this.pskType = 0;
        this.rssi = Integer.MAX_VALUE;//最大整数
        this.seenTimestamp = 0;
        this.scanResultCache = new LruCache(32);
        this.context = context;
        updateFromScanResult(result);

    }


    /**
     * The scan SSID is stored as given, without quote stripping. This first result is not put into
     * scanResultCache, so getLatestTimestamp and getMaxRssi only see results added later by
     * updateFromScan.
     */
    private void updateFromScanResult(ScanResult result) {
        this.ssid = result.SSID;
        this.security = getSecurityType(result);
        if (this.security == security_psk) {
            this.pskType = getPskType(result);
        }
        this.rssi = result.level;
        this.seenTimestamp = result.timestamp;
        scanResult = result;
    }


    /**
     * From API 23, Passpoint configs take the provider's friendly name and other configs have
     * their quotes stripped. Below API 23 the SSID also has its quotes stripped.
     */
    void updateFromConfig(WifiConfiguration c) {
        if (c != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (c.isPasspoint()) {
                    this.ssid = c.providerFriendlyName;
                } else {
                    this.ssid = c.SSID == null ? "" : stripQuotes(c.SSID);
                }
            } else {
                this.ssid = stripQuotes(c.SSID);
            }
            // Security comes from the config's key management flags and networkId from the config.
            // ssid, security and networkId stay untouched when c is null.
            this.security = getConfigSecurity(c);
            this.networkId = c.networkId;
            this.config = c;
        }
    }

    public boolean updateFromScan(ScanResult result) {
        boolean updated = false;
        // A result for another network leaves all state unchanged and returns false.
        if (this.matchesScanResult(result)) {
            this.scanResultCache.get(result.BSSID);
            this.scanResult = result;
            this.scanResultCache.put(result.BSSID, result);
            // The old level is read before rssi is replaced so that a move between signal buckets
            // can be detected afterwards.
            int oldLevel = this.getLevel();
            this.getMaxRssi();
            // The seen time is the newest timestamp among all cached BSSIDs, but rssi below is
            // taken from this one result, not the strongest.
            this.seenTimestamp = this.getLatestTimestamp();
            this.rssi = result.level;

            int newLevel = this.getLevel();
            if (newLevel > 0 && newLevel != oldLevel && this.accessPointListener != null) {
                this.accessPointListener.onOrderChanged(this);
            }

            if (this.security == security_psk) {
                this.pskType = getPskType(result);
            }

            if (this.accessPointListener != null) {
                this.accessPointListener.onChanged(this);
            }

            updated = true;
        }
        return updated;
    }


    public boolean updateFromConnection(WifiConfiguration config, WifiInfo info, NetworkInfo networkInfo) {
        boolean updated = true;//是否更新过
        // Returns true when a matching connection is newly attached (no earlier WifiInfo) or when
        // an earlier one is dropped. It returns false when a matching connection replaces an
        // existing one, or when there is nothing to match or drop.
        if (info != null && this.matchesConnection(config, info)) {
            if (this.wifiInfo != null) {
                updated = false;
            }

            // While connected, the live connection RSSI replaces any scan level.
            this.rssi = info.getRssi();
            this.wifiInfo = info;
            this.networkInfo = networkInfo;
            if (this.accessPointListener != null) {
                this.accessPointListener.onChanged(this);
            }
        } else if (this.wifiInfo != null) {
            this.wifiInfo = null;
            this.networkInfo = null;
            // Dropping the connection also resets networkId to -1, so this entry then sorts as
            // unsaved until a config is set again.
            this.networkId = -1;
            if (this.accessPointListener != null) {
                this.accessPointListener.onChanged(this);
            }
        } else {
            updated = false;
        }
        return updated;
    }

    public boolean setConnectionInfo(WifiInfo mWifiInfo, NetworkInfo networkInfo) {
        // Unlike updateFromConnection, this sets both values with no matching check and always
        // returns true.
        this.wifiInfo = mWifiInfo;
        this.networkInfo = networkInfo;
        return true;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setConfig(WifiConfiguration mConfig) {
        this.config = mConfig;
        // mConfig must not be null, since its networkId is read straight away.
        this.networkId = mConfig.networkId;
        if (this.accessPointListener != null) {
            this.accessPointListener.onChanged(this);
        }
    }

    @Override
    public int compareTo(Object o) {
        // Any argument that is not an AccessPoint throws ClassCastException.
        return compareAccessPoint((AccessPoint) o);
    }

    @Override
    public boolean equals(Object that) {
        if (that instanceof AccessPoint) {
            // Two points are equal when compareAccessPoint ranks them level: same active state,
            // same saved state, same signal presence, equal signal comparison and the same SSID
            // ignoring case.
            return this.compareAccessPoint((AccessPoint) that) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adds 13 if active, 19 times rssi, 23 if saved and 29 times the SSID length. For example,
        // an active saved "Home" at -50 dBm gives 13 - 950 + 23 + 116 = -798.
        int result = 0;
        if (this.isNetworkInfoActive()) {
            result += 13;
        }

        result += 19 * this.rssi;
        result += 23 * (this.networkId == WifiConfiguration.INVALID_NETWORK_ID ? 0 : 1);
        result += 29 * this.ssid.length();
        return result;
    }

    public boolean matchesScanResult(ScanResult result) {
        // Scan SSIDs come without quotes, so they are compared with ssid directly.
        return this.ssid.equals(result.SSID) && this.security == getSecurityType(result);
    }

    public boolean matchesConfig(WifiConfiguration config) {
        return this.ssid.equals(stripQuotes(config.SSID)) && this.security == getConfigSecurity(config);
    }

    public boolean isActive() {
        // WifiInfo reports the SSID in quotes, so it is stripped before comparing.
        return wifiInfo != null && this.ssid.equals(stripQuotes(wifiInfo.getSSID()));
    }

    public void clearConfig() {
        // Security and SSID are kept, so the entry still matches later scans for the same network.
        config = null;
        networkId = -1;
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public int getLevel() {
        // With four levels the result ranges from 0 to 3, strongest at about -55 dBm or above and
        // weakest at -100 dBm or below.
        return rssi == Integer.MAX_VALUE ? -1 : WifiManager.calculateSignalLevel(rssi, mMaxLevel);//-1表示level不确定
    }

    public long getLatestTimestamp() {
        long seenRecently = 0;
        // Iterates a snapshot copy of the cache, and returns 0 when the cache is empty.
        for (ScanResult result : scanResultCache.snapshot().values()) {
            seenRecently = Math.max(result.timestamp, seenRecently);
        }
        return seenRecently;
    }

    /**
     * Active networks first, then those with a signal, then saved ones,
     * then by signal strength and ssid.
     */
    public int compareAccessPoint(AccessPoint ap) {
        if (isNetworkInfoActive() && !ap.isNetworkInfoActive()) {
            return -1;
        }
        if (!isNetworkInfoActive() && ap.isNetworkInfoActive()) {
            return 1;
        }
        if (rssi == Integer.MAX_VALUE && ap.rssi != Integer.MAX_VALUE) {
            return 1;
        }
        if (rssi != Integer.MAX_VALUE && ap.rssi == Integer.MAX_VALUE) {
            return -1;
        }
        if (networkId == WifiConfiguration.INVALID_NETWORK_ID && ap.networkId != WifiConfiguration.INVALID_NETWORK_ID) {
            return 1;
        }
        if (networkId != WifiConfiguration.INVALID_NETWORK_ID && ap.networkId == WifiConfiguration.INVALID_NETWORK_ID) {
            return -1;
        }
        // Sort by signal strength.
        final int difference = WifiManager.compareSignalLevel(ap.rssi, rssi);
        if (difference != 0) {
            return difference;
        }
        // Do a case insensitive ssid comparison.
        return ssid.compareToIgnoreCase(ap.ssid);
    }

    /**
     * Return whether this is the active connection.
     * For ephemeral connections (networkId is invalid), this returns false if the network is
     * disconnected.
     */
    public boolean isNetworkInfoActive() {
        return networkInfo != null && (networkId != WifiConfiguration.INVALID_NETWORK_ID ||
                networkInfo.getState() != NetworkInfo.State.DISCONNECTED);
    }

    public int getMaxRssi() {
        // Integer.MIN_VALUE comes back when the cache is empty.
        int maxRssi = Integer.MIN_VALUE;
        for (ScanResult result : scanResultCache.snapshot().values()) {
            if (result.level > maxRssi) {
                maxRssi = result.level;
            }
        }
        return maxRssi;
    }

    public boolean isLegacyOrPasspoint() {
        // && binds tighter than ||, so this is true on any API level below 23, or on a passpoint
        // config at any level.
        return 23 > Build.VERSION.SDK_INT || config != null && config.isPasspoint();
    }

    /**
     * 判断WifiConfiguration和WifiInfo是否一致
     */
    private boolean matchesConnection(WifiConfiguration config, WifiInfo wifiInfo) {
        boolean result = false;
        if (config != null && wifiInfo != null) {
            // Below API 23, for passpoint, or for an unsaved entry the match goes by SSID and
            // security from the config; otherwise it goes by network id alone.
            if (isLegacyOrPasspoint() || networkId == WifiConfiguration.INVALID_NETWORK_ID) {
                result = config != null
                        ? matchesConfig(config)
                        : this.ssid.equals(stripQuotes(wifiInfo.getSSID()));
            } else {
                result = networkId == wifiInfo.getNetworkId();
            }
        }
        return result;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public NetworkInfo.DetailedState getDetailedState() {
        return networkInfo != null ? networkInfo.getDetailedState() : null;
    }

    public int getRssi() {
        return rssi;
    }

    public static int getSecurityType(ScanResult result) {
        // Checks run in this order, so capabilities naming both PSK and EAP count as PSK. For
        // example, "[WPA2-PSK-CCMP][ESS]" gives security_psk.
        if (result.capabilities.contains("WEP")) {
            return security_wep;
        } else if (result.capabilities.contains("PSK")) {
            return security_psk;
        } else if (result.capabilities.contains("EAP")) {
            return 3;
        }
        return security_none;
    }

    public static int getPskType(ScanResult result) {
        // "WPA2-PSK" does not contain "WPA-PSK", so the two flags are independent.
        boolean wpa = result.capabilities.contains("WPA-PSK");
        boolean wpa2 = result.capabilities.contains("WPA2-PSK");
        if (wpa2 && wpa) {
            return 3;
        } else if (wpa2) {
            return 2;
        } else if (wpa) {
            return 1;
        } else {
            return 0;
        }
    }

    static int getConfigSecurity(WifiConfiguration config) {
        // PSK key management wins over EAP or 802.1X, and WEP is assumed only when neither is set
        // and the first WEP key is present.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return security_psk;
        }

        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3;
        }

        return (config.wepKeys[0] != null) ? security_wep : security_none;
    }

    @Override
    public String toString() {
        return "AccessPoint{" +
                ", ssid='" + ssid + '\'' +
                ", security=" + security +
                ", networkId=" + networkId +
                ", pskType=" + pskType +
                ", mContext=" + context +
                ", mRssi=" + rssi +
                ", mSeen=" + seenTimestamp +
                ", mConfig=" + config +
                ", mInfo=" + wifiInfo +
                ", mNetworkInfo=" + networkInfo +
                ", mAccessPointListener=" + accessPointListener +
                ", mScanResultCache=" + scanResultCache +
                '}';
    }

    public static String stripQuotes(String valueString) {
        // Null or empty input becomes "". Only a string of length 2 or more with a quote at both
        // ends is unwrapped: "\"Home\"" becomes "Home", "\"\"" becomes "", and a lone "\"" stays
        // as it is.
        if (TextUtils.isEmpty(valueString)) valueString = "";
        else {
            int length = valueString.length();
            if ((length > 1) && (valueString.charAt(0) == '"') && (valueString.charAt(length - 1) == '"')) {
                valueString = valueString.substring(1, length - 1);
            }
        }
        return valueString;
    }


}
