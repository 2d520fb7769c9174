/*
 * Builds Intents for starting activities, either by action string or by explicit class, and
 * attaches up to four key/value extras through putExtra. The Intents are launched from a Context,
 * from an Activity for a result, or from a support Fragment for a result. returnResult sets
 * RESULT_OK with optional extras and finishes the calling activity. Separately, each instance
 * keeps its own list of activities that the caller registers, so they can be finished together.
 */
package educate.dosmono.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IntentUtil {
    /**
     * The context should be an Activity: none of these helpers add FLAG_ACTIVITY_NEW_TASK, which
     * the platform requires for launches from other contexts.
     */
    public static void startActivity(Context context, String action) {
        context.startActivity(new Intent(action));
    }

    /**
     * The request code comes back unchanged in the caller's onActivityResult, which is how several
     * launches are told apart.
     */
    public static void startActivityForResult(Activity activity, String action, int requestCode) {
        activity.startActivityForResult(new Intent(action), requestCode);
    }

    public static void startActivityForResult(Activity activity, String action, String key, Object value, int requestCode) {
        Intent intent = new Intent(action);
        putExtra(intent, key, value);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Context context, String action, String key, Object value) {
        Intent intent = new Intent(action);
        putExtra(intent, key, value);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void startActivity(Context context, Class<?> cls, String key, Object value) {
        Intent intent = new Intent(context, cls);
        putExtra(intent, key, value);
        context.startActivity(intent);
    }

    /**
     * Extras are added in argument order, so if a key is repeated, the later value wins.
     */
    public static void startActivity(Context context, Class<?> cls, String key, Object value, String key1, Object value1) {
        Intent intent = new Intent(context, cls);
        putExtra(intent, key, value);
        putExtra(intent, key1, value1);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls, String key, Object value, String key1, Object value1, String key2, Object value2) {
        Intent intent = new Intent(context, cls);
        putExtra(intent, key, value);
        putExtra(intent, key1, value1);
        putExtra(intent, key2, value2);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls, String key, Object value, String key1, Object value1,
                                     String key2, Object value2, String key3, Object value3) {
        Intent intent = new Intent(context, cls);
        putExtra(intent, key, value);
        putExtra(intent, key1, value1);
        putExtra(intent, key2, value2);
        putExtra(intent, key3, value3);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, String key, Object value, int requestCode) {
        Intent intent = new Intent(activity, cls);
        putExtra(intent, key, value);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, String key, Object value, String key1, Object value1, int requestCode) {
        Intent intent = new Intent(activity, cls);
        putExtra(intent, key, value);
        putExtra(intent, key1, value1);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, String key, Object value, String key1, Object value1, String key2, Object value2, int requestCode) {
        Intent intent = new Intent(activity, cls);
        putExtra(intent, key, value);
        putExtra(intent, key1, value1);
        putExtra(intent, key2, value2);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * fragment.getContext() supplies the host for the explicit Intent, so the fragment must be
     * attached. The result is delivered to the fragment's own onActivityResult.
     */
    public static void startActivityForResult(Fragment fragment, Class<?> cls, String key, Object value, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), cls);
        putExtra(intent, key, value);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Fragment fragment, Class<?> cls, String key, Object value, String key1, Object value1, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), cls);
        putExtra(intent, key, value);
        putExtra(intent, key1, value1);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets RESULT_OK with an empty Intent and then finishes. The result reaches the launcher only
     * if it used startActivityForResult.
     */
    public static void returnResult(Activity activity) {
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }

    public static void returnResult(Activity activity, String key, Object value) {
        Intent intent = new Intent();
        putExtra(intent, key, value);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public static void returnResult(Activity activity, String key, Object value, String key1, Object value1) {
        Intent intent = new Intent();
        putExtra(intent, key, value);
        putExtra(intent, key1, value1);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Dispatch is by runtime type, checked in this order: String, Integer, Boolean, Float, Long,
     * any ArrayList, then everything else cast to Serializable. The boxed casts unbox to the
     * primitive putExtra overloads, so readers must use getIntExtra, getBooleanExtra and the like.
     * A null value fails every instanceof test and is stored as a null Serializable. A
     * non-Serializable object throws ClassCastException at the final cast.
     */
    public static void putExtra(Intent intent, String key, Object value) {
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (Float) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof ArrayList) {
            // The raw ArrayList binds to putExtra(String, Serializable), the same overload the
            // last branch uses.
            intent.putExtra(key, (ArrayList) value);
        } else {
            intent.putExtra(key, (Serializable) value);
        }
    }

    /**
     * Instance state, unlike the static helpers: each IntentUtil object keeps its own list, filled
     * by addAct and emptied by actListfinish.
     */
    public List<Activity> registerList = new ArrayList<>();

    public void addAct(Activity act) {
        registerList.add(act);
    }

    public void removeAct(Activity act) {
        registerList.remove(act);
    }

    /**
     * Finishes the activities in registration order and then clears the list, so a second call
     * does nothing.
     */
    public void actListfinish() {
        for (Activity act : registerList) {
            act.finish();
        }
        registerList.clear();
    }
}
