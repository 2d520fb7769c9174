// Stand-in for the Youdao translate SDK's BaseRequest (the SDK is not served by any registry): the
// parameters a Youdao request sends, gathered in one map. Only the members RequestParams calls; a
// parameter without a value is left out.
package com.youdao.sdk.translate.net;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseRequest {
    protected final Context context;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected String requestId;
    protected String appKey;

    public BaseRequest(Context context) {
        this.context = context;
    }

    protected void addParam(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    protected void addRequestId(String requestId) {
        addParam("requestId", requestId);
    }

    protected void addAppKey(String appKey) {
        addParam("appKey", appKey);
    }

    protected void addSdkVersion(String sdkVersion) {
        addParam("sdkVersion", sdkVersion);
    }

    protected void addVersion(String version) {
        addParam("v", version);
    }

    protected void addGeoInfo(String latitude, String longitude, String altitude) {
        addParam("lat", latitude);
        addParam("lon", longitude);
        addParam("alt", altitude);
    }

    protected void addDeviceId(String deviceId) {
        addParam("imei", deviceId);
    }

    protected void addMacAddress(String mac) {
        addParam("mac", mac);
    }

    protected void addDeviceType(String model) {
        addParam("model", model);
    }

    protected void addAppName(String packageName) {
        addParam("appName", packageName);
    }

    protected void addFrom(String from) {
        addParam("from", from);
    }

    protected void addTo(String to) {
        addParam("to", to);
    }

    protected void addUdid(String udid) {
        addParam("udid", udid);
    }

    protected void addProductId(String productId) {
        addParam("productId", productId);
    }

    protected void addChannelId(String channelId) {
        addParam("channelId", channelId);
    }

    protected void addPlatform(String platform) {
        addParam("platform", platform);
    }

    protected void addCustomParam(String custom) {
        addParam("custom", custom);
    }

    protected void addExtraInfo(String extraInfo) {
        addParam("extraInfo", extraInfo);
    }

    protected void addTimestamp() {
        addParam("timestamp", String.valueOf(System.currentTimeMillis()));
    }
}
