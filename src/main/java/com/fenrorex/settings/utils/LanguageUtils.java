/*
 * Switches the system locale by matching a display label and storing a matching language code in
 * SettingsPrefs. updateLocale reaches hidden framework classes through reflection. It fetches the
 * activity manager's global configuration, sets its locale and its userSetLocale flag, and pushes
 * the configuration back. It then tells the backup manager that the settings provider's data
 * changed.
 */
package com.fenrorex.settings.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.res.Configuration;

import com.fenrorex.settings.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class LanguageUtils {

    public static void setLanguage(Context context, String newSystemLg) {

        if (newSystemLg == null) {
            // A null label is rejected at once with a NullPointerException.
            throw new NullPointerException("language不能为空");
        }

        // Labels are compared to string resources, so they must match the current resource text
        // exactly; a label that matches nothing changes nothing.
        if (newSystemLg.equals(context.getResources().getString(R.string.English))) {

            updateLocale(Locale.ENGLISH);
            SettingsPrefs.getInstance(context).setLocalLanguage(context.getString(R.string.set_en));
        } else if (newSystemLg.equals(context.getResources().getString(R.string.Chinese))) {
            updateLocale(Locale.CHINA);
            SettingsPrefs.getInstance(context).setLocalLanguage(context.getString(R.string.set_zh));
        } else if (newSystemLg.equals("繁體")) {
            updateLocale(Locale.TRADITIONAL_CHINESE);
            SettingsPrefs.getInstance(context).setLocalLanguage(context.getString(R.string.set_zh_tw));

        }

    }


    public static void updateLocale(Locale locale) {

        try {

            Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNativeClass.getDeclaredMethod("getDefault");
            // getDefault is static, so the object passed to invoke is ignored.
            Object am = getDefaultMethod.invoke(activityManagerNativeClass);
            Method getConfigurationMethod = iActivityManagerClass.getDeclaredMethod("getConfiguration");
            Configuration config = (Configuration) getConfigurationMethod.invoke(am);

            config.locale = locale;
            Class<?> ConfigurationClass = Class.forName("android.content.res.Configuration");
            Field userSetLocaleField = ConfigurationClass.getField("userSetLocale");
            // Sets the hidden userSetLocale field to true along with the new locale.
            userSetLocaleField.set(config, true);

            Method updateConfigurationMethod = iActivityManagerClass.getDeclaredMethod("updateConfiguration", Configuration.class);
            // Pushing a global configuration needs system-level permission; any failure lands in
            // the catch below.
            updateConfigurationMethod.invoke(am, config);
            // Marks the settings provider's data as changed so the backup system picks up the new
            // locale.
            BackupManager.dataChanged("com.android.providers.settings");
        } catch (Exception exception) {
            // Errors are only printed, and setLanguage still stores the language in SettingsPrefs
            // even when the locale update failed.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
        }

    }
}
