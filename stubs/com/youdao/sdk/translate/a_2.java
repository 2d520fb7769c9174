// Stand-in for the Youdao translate SDK's Base64 encoder (the SDK is not served by any registry),
// under the shrunk name the code writes; android.util.Base64 does the work.
package com.youdao.sdk.translate;

import android.util.Base64;

public class a_2 {
    /** Base64 of the bytes, on one line */
    public static String a(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
