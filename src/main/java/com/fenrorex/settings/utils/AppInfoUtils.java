/*
 * Reads app and device details: the app's versionName from PackageManager, the build display id
 * system property, and whether the top activity of the front task has a given class name.
 */
package com.fenrorex.settings.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppInfoUtils {


    /**
     * get versionName
     * @param context context
     * @return version name
     */
    public static String getVersionName(Context context){
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays empty when the package lookup throws, because the exception is swallowed.
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionName = packageInfo.versionName;
        }catch (Exception e){
        }

        return versionName;
    }

    public static String getBuildId(Context context) {
        // Reads the ro.build.display.id property through SystemPropertyUtils.
        return SystemPropertyUtils.getSystemProperty(context,"ro.build.display.id");
    }

    /**
     * 检查当前的activity是否与传进来的名字一致
     */
    public static boolean isTopActivity(Context ctx, String activityClass) {
        PackageManager manager = ctx.getPackageManager();
        //获取系统服务
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        // Tasks come most recent first, at most 10, and only the first is checked.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(10);
        if (list == null || list.size() == 0) {
            return false;
        }
        ActivityManager.RunningTaskInfo taskInfo = list.get(0);
        ComponentName topActivity = taskInfo.topActivity;
        // Compares against the fully qualified class name; a null activityClass always gives
        // false.
        if (activityClass != null && activityClass.equals(topActivity.getClassName())) {
            return true;
        }
        return false;
    }

}
