/*
 * Shows short toasts through one Toast kept in a static field. The first call creates it, and
 * later calls put new text on the same toast and show it again instead of creating another one.
 * showError turns a numeric request code into a localized message through getErrorMessage.
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import educate.dosmono.common.R;

public class ToastUtil {
    private static Toast toast = null;

    private static void showToast(Context context, String text) {
        // The first call's context is the one used to create the toast; later calls do not use
        // their context here.
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showResId(Context context, @StringRes int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showError(Context context, int code) {
        show(context, getErrorMessage(context, code));
    }

    /**
     * Codes -2, 8001 to 8003, 9000 to 9012, 9051 to 9053 and 9100 each map to their own string. -1
     * and any unlisted code, such as 500, share error_request_0.
     */
    public static String getErrorMessage(Context context, int code) {
        int res;
        switch (code) {
            case -2: // 网络问题
                res = R.string.error_network;
                break;
            case 8001:
                res = R.string.error_request_8001;
                break;
            case 8002:
                res = R.string.error_request_8002;
                break;
            case 8003:
                res = R.string.error_request_8003;
                break;
            case 9000:
                res = R.string.error_request_9000;
                break;
            case 9001:
                res = R.string.error_request_9001;
                break;
            case 9002:
                res = R.string.error_request_9002;
                break;
            case 9003:
                res = R.string.error_request_9003;
                break;
            case 9004:
                res = R.string.error_request_9004;
                break;
            case 9005:
                res = R.string.error_request_9005;
                break;
            case 9006:
                res = R.string.error_request_9006;
                break;
            case 9007:
                res = R.string.error_request_9007;
                break;
            case 9008:
                res = R.string.error_request_9008;
                break;
            case 9009:
                res = R.string.error_request_9009;
                break;
            case 9010:
                res = R.string.error_request_9010;
                break;
            case 9011:
                res = R.string.error_request_9011;
                break;
            case 9012:
                res = R.string.error_request_9012;
                break;
            case 9051:
                res = R.string.error_request_9051;
                break;
            case 9052:
                res = R.string.error_request_9052;
                break;
            case 9053:
                res = R.string.error_request_9053;
                break;
            case 9100:
                res = R.string.error_request_9100;
                break;
            case -1:
            default:
                res = R.string.error_request_0;
                break;
        }
        return context.getString(res);
    }
}
