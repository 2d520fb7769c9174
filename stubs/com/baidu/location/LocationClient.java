/*
 * Reports a location parsed from a system property instead of any positioning. The property is
 * read again on each report, so a changed value appears at the next scan span.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu LocSDK's LocationClient (BaiduLBS jar + native code, not served). There is
 * no positioning here: the location comes from the setting (system property)
 * {@value #SETTING}, "latitude,longitude[,country,province,city,district,street,streetNumber]".
 * While started, it is handed to the listeners on the main thread at once and then every scan
 * span; with the setting unset, nothing is reported.
 */
public class LocationClient {

    public static final String SETTING = "educate.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = readSetting(option.coorType);
            if (location != null) {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    /**
     * The context is ignored; Baidu's client needs it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * A malformed setting gives null and so no report. Examples are a lone latitude, where
     * parts[1] is out of range, or a non-numeric value.
     */
    static BDLocation readSetting(String coorType) {
        String value = System.getProperty(SETTING);
        if (value == null || value.trim().isEmpty()) return null;
        String[] parts = value.split(",", -1);
        try {
            BDLocation location = new BDLocation();
            location.latitude = Double.parseDouble(parts[0].trim());
            location.longitude = Double.parseDouble(parts[1].trim());
            location.country = part(parts, 2);
            location.province = part(parts, 3);
            location.city = part(parts, 4);
            location.district = part(parts, 5);
            location.street = part(parts, 6);
            location.streetNumber = part(parts, 7);
            location.coorType = coorType;
            return location;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String part(String[] parts, int index) {
        return index < parts.length ? parts[index].trim() : null;
    }
}
