/*
 * Decides whether an object is null or an empty string, array or container, and offers the
 * negation.
 */
package com.fenrorex.asmack.util;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtil {

    /**
     * 判断对象是否为空。
     * 支持以下类型：Object, Array, Collection, Map, SparseArray, String<br>
     * @param obj 可以是任何类型的对象，包括null，
     *            当为非container对象的时，例如Object，将通过obj != null简单判断。
     * @return true: 如果obj为null或空容器
     */
    public static boolean isEmpty2(Object obj) {
        // Checks run in order, and the first match returns true. A non-null object of any other
        // type, or a non-empty one, gives false. "" and new int[0] give true, but " " gives false
        // because only the length is tested.
        if(obj == null) {
            return true;
        } else if(obj instanceof String && obj.toString().length() == 0) {
            return true;
        } else if(obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        } else if(obj instanceof Collection && ((Collection)obj).isEmpty()) {
            return true;
        } else if(obj instanceof Map && ((Map)obj).isEmpty()) {
            return true;
        } else if(obj instanceof SparseArray && ((SparseArray)obj).size() == 0) {
            return true;
        } else if(obj instanceof android.util.SparseBooleanArray && ((SparseBooleanArray)obj).size() == 0) {
            return true;
        } else if(obj instanceof android.util.SparseIntArray && ((SparseIntArray)obj).size() == 0) {
            return true;
        } else //noinspection RedundantIfStatement
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && obj instanceof SparseLongArray && ((SparseLongArray)obj).size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为非空
     */
    public static boolean isNotEmpty(Object obj) {
        // The exact negation, so null counts as empty.
        return !isEmpty2(obj);
    }

}
