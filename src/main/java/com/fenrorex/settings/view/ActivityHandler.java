/*
 * Handler that holds its activity only through a weak reference, so the handler alone does not
 * keep that activity from being collected.
 */
package com.fenrorex.settings.view;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
    WeakReference<Activity> mActivity;

    public ActivityHandler(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }
}
