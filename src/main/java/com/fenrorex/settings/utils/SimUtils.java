package com.fenrorex.settings.utils;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Sim Utils
 */
public class SimUtils {
    private static final String TAG = SimUtils.class.getSimpleName();

    /**
     * Get the operator name
     *
     * @param slotId slot id
     * @return the operator name, or null if no SIM card is present
     */
    public static String getOperatorName(Context context, int slotId) {
        // Null when the slot has no SIM. The name is looked up by subscription id, not by slot id.
        String operatorName = null;
        boolean hasSim = hasSim(context, slotId);
        if (hasSim) {
            operatorName = (String) invokeTelephonyMethod(context, "getNetworkOperatorName",
                    getSubId(context, slotId));
            return operatorName;
        }
        return operatorName;
    }

    /**
     * Determine whether the SIM card is present
     *
     * @param simId SIM card id
     */
    public static boolean hasSim(Context context, int simId) {
        // getSimState is called by reflection with the int argument; a null result counts as no
        // SIM.
        Object simState = invokeTelephonyMethod(context, "getSimState",
                simId);
        if (simState != null) {
            int simStateInt = Integer.parseInt(simState.toString());
            // Absent and unknown states both count as no SIM; every other state counts as present.
            return !(simStateInt == TelephonyManager.SIM_STATE_ABSENT
                    || simStateInt == TelephonyManager.SIM_STATE_UNKNOWN);
        }
        return false;
    }

    /**
     * Get Telephony Method Through Reflection
     *
     * @param context
     * @param name    The name of the method.
     * @param simId   SIM card id
     * @return value
     */
    public static Object invokeTelephonyMethod(Context context, String name, int simId) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class telephonyClass;
            // The method is looked up on the runtime class of the service, so it only succeeds
            // where that class has a public method of this name taking one int.
            String className = tm.getClass().getName();
            telephonyClass = Class.forName(className);

            Method method;
            method = telephonyClass.getMethod(name, int.class);
            Object result = method.invoke(tm, simId);

            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure, or a null return, yields null.
        return null;
    }

    /**
     * Get SIM Card Subscript
     *
     * @param context
     * @param slotId  slot id
     * @return the subscription id, or -1
     */
    public static int getSubId(Context context, int slotId) {
        final SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {
            Class telephonyClass;
            String className = sm.getClass().getName();
            telephonyClass = Class.forName(className);
            Method method;
            // The result is an int array and only its first entry is used. An empty array throws
            // inside the try and ends up as -1.
            method = telephonyClass.getMethod("getSubId", int.class);
            Object result = method.invoke(sm, slotId);
            if (result != null) {
                Log.d(TAG, "slotId:" + slotId + ";" + ((int[]) result)[0]);
                return ((int[]) result)[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 when the lookup fails; getOperatorName passes it on unchanged.
        return -1;
    }

}
