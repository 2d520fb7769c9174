package com.fenrorex.settings.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    public static String getPhoneNumber(Context context){
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // May return null or empty when the SIM holds no number. Reading it requires phone-number
        // permission.
        return telephonyManager.getLine1Number();

    }
}
