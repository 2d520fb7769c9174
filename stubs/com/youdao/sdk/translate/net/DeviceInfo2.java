// Stand-in for the Youdao translate SDK's DeviceInfo2 (the SDK is not served by any registry):
// the device model.
package com.youdao.sdk.translate.net;

import android.os.Build;

public class DeviceInfo2 {
    public static String getModel() {
        return Build.MODEL;
    }
}
