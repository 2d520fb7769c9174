package com.fenrorex.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.fenrorex.logger.Logger2;

public class IntercomUtils {

    /** action of the device's intercom app */
    public static final String ACTION_INTERCOM = "com.fenrorex.partner.Intercom";

    /** opens the intercom app, if the device has one */
    public static void startIntercom(Context context) {
        Intent intent = new Intent(ACTION_INTERCOM);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.warn("no intercom app: " + e.getMessage());
        }
    }
}
