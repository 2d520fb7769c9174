/*
 * Stores and reads single values in one of two SharedPreferences files: a public one used by
 * default, and a private one that clearPrivate can wipe. The value's runtime type picks the typed
 * putter, and the default's type picks the typed getter, so a key written as a Long must be read
 * back with a Long default. Writes go through ApplyHelper, which uses Editor.apply when reflection
 * finds it and commit otherwise.
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtil {

    public static void putValue(Context context, String key, Object value) {
        putValueInScope(context, key, value, true);
    }

    /**
     * Both files are opened with MODE_PRIVATE; isPublic only chooses the file name. A null value
     * throws NullPointerException at value.toString().
     */
    public static void putValueInScope(Context context, String key, Object value, boolean isPublic) {
        SharedPreferences sp = context.getSharedPreferences(isPublic ? "edu_children_public" : "edu_children_private", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString text. A Double 1.5 becomes the string "1.5"
            // and must be read back with a String default.
            editor.putString(key, value.toString());
        }
        ApplyHelper.applyOrCommit(editor);
    }

    public static Object getValue(Context context, String key, Object defValue) {
        return getValueInScope(context, key, defValue, true);
    }

    /**
     * Returns null when defValue is null or not one of the five types. SharedPreferences throws
     * ClassCastException if the stored type differs from the default's, such as a stored String
     * read with 0L.
     */
    public static Object getValueInScope(Context context, String key, Object defValue, boolean isPublic) {
        SharedPreferences sp = context.getSharedPreferences(isPublic ? "edu_children_public" : "edu_children_private", Context.MODE_PRIVATE);
        if (defValue instanceof String)
            return sp.getString(key, (String) defValue);
        if (defValue instanceof Integer)
            return sp.getInt(key, (Integer) defValue);
        if (defValue instanceof Boolean)
            return sp.getBoolean(key, (Boolean) defValue);
        if (defValue instanceof Float)
            return sp.getFloat(key, (Float) defValue);
        if (defValue instanceof Long)
            return sp.getLong(key, (Long) defValue);
        return null;
    }

    /**
     * Empties only the private file; values written through putValue are in the public file and
     * remain.
     */
    public static void clearPrivate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("edu_children_private", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        ApplyHelper.applyOrCommit(editor);
    }


    private static class ApplyHelper {
        /**
         * Looked up once, when ApplyHelper is first used; it is null when Editor has no apply
         * method.
         */
        private static final Method applyMethod = lookupApplyMethod();

        private static Method lookupApplyMethod() {
            Method m = null;
            try {
                m = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return m;
        }

        /**
         * apply queues the write to disk and returns at once. If the lookup failed or invoke
         * threw, queued stays false and commit writes synchronously instead.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            boolean queued = false;
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    queued = true;
                }
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (InvocationTargetException e) {
                ThrowableExtension.printStackTrace(e);
            }

            if (!queued) {
                editor.commit();
            }
        }
    }
}
