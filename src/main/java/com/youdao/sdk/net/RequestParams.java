/*
 * Builds the request parameter map for the translation SDK: each buildParams call reads device,
 * app and locale data from RequestConfig for the stored context and adds it through the inherited
 * add methods. It then returns the inherited params map. Call setRequestId before buildParams,
 * which reads the id.
 */
package com.youdao.sdk.net;

import android.content.Context;

import com.youdao.sdk.translate.net.BaseRequest;
import com.youdao.sdk.translate.net.DeviceInfo2;
import com.youdao.sdk.translate.net.RequestConfig;

import java.util.Map;

/**
 * 组装请求参数的工具类
 */
public class RequestParams extends BaseRequest {

    public RequestParams(Context context) {
        super(context);
    }

    /**
     * Returns this so the call can be chained straight into buildParams.
     */
    public RequestParams setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    /**
     * requestId, appKey, context and params come from BaseRequest, and RequestConfig is read again
     * from the context on every call.
     */
    public Map<String, String> buildParams() {
        addRequestId(requestId);
        addAppKey(appKey);

        RequestConfig config = RequestConfig.from(context);
        addSdkVersion(config.getSdkVersion());
        addVersion(config.getVersion());
        addGeoInfo(config.getLatitude(), config.getLongitude(), config.getAltitude());
        addDeviceId(config.getImei());
        addMacAddress(config.getMac());
        addDeviceType(DeviceInfo2.getModel());
        addAppName(config.getPackageName());
        addParam("channel", config.getChannel());

        // The same language code is passed as both the from and the to value.
        String language_code = config.getLanguage();
        addFrom(language_code);
        addTo(language_code);

        addUdid(config.getUdid());
        addProductId(config.getProductId());
        addChannelId(config.getChannelId());
        addVersion(config.getAppVersion());
        addPlatform(config.getPlatform());

        addCustomParam(config.getCustom());
        addExtraInfo(config.getExtraInfo());

        addOsType();
        addTimestamp();
        addScreen(config.getScreen());

        return params;
    }

    protected void addOsType() {
        addParam("osType", "Android");
    }

    protected void addScreen(String screen) {
        addParam("screen", screen);
    }

    @Override
    protected void addSdkVersion(String sdkVersion) {
        addParam("sdkversion", sdkVersion);
    }

    @Override
    protected void addVersion(String version) {
        addParam("version", version);
    }
}
