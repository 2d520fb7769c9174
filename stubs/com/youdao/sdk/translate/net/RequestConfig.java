// Stand-in for the Youdao translate SDK's RequestConfig (the SDK is not served by any registry):
// what a request tells about the app and the device, read from the device. Nothing identifies the
// device beyond what Android hands any app (no IMEI, no MAC address, no location), and there is no
// SDK build, channel, product or custom setting here, so those are left empty.
package com.youdao.sdk.translate.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

public class RequestConfig {
    private final Context context;

    private RequestConfig(Context context) {
        this.context = context;
    }

    public static RequestConfig from(Context context) {
        return new RequestConfig(context.getApplicationContext());
    }

    public String getSdkVersion() {
        return null;
    }

    public String getVersion() {
        return null;
    }

    public String getLatitude() {
        return null;
    }

    public String getLongitude() {
        return null;
    }

    public String getAltitude() {
        return null;
    }

    public String getImei() {
        return null;
    }

    public String getMac() {
        return null;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getChannel() {
        return null;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getUdid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getProductId() {
        return null;
    }

    public String getChannelId() {
        return null;
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getPlatform() {
        return "Android";
    }

    public String getCustom() {
        return null;
    }

    public String getExtraInfo() {
        return null;
    }

    public String getScreen() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
