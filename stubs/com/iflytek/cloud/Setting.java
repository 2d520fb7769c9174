// Stand-in for the iFlytek MSC SDK's Setting (the SDK is not served by any registry).
package com.iflytek.cloud;

public class Setting {
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    static boolean isShowLog() {
        return showLog;
    }
}
