/*
 * Stores the app's settings in one private SharedPreferences file whose name comes from a string
 * resource: the local language, the upgrade time and enable flag, an access point's name, password
 * and type, and a saved upgrade package description. getInstance lazily builds a single
 * process-wide object, and every later accessor goes through it. Each accessor looks up its key
 * name from string resources through the stored context at call time. Getters fall back to fixed
 * defaults when a key was never written. Setters write with commit, which saves synchronously
 * before returning.
 */
package com.fenrorex.settings.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.R;
import com.fenrorex.upgrade.UpgradeInfo;

/**
 * SharedPreferences utils
 */
public class SettingsPrefs {

    /**
     * Set by the first getInstance call; the context given to that call is the one kept in the
     * context field for every later key lookup.
     */
    private static SettingsPrefs instance;
    private SharedPreferences preferences;
    private Context context;

    /**
     * Only the first call builds the object; later calls return it and ignore their context
     * argument.
     */
    public static SettingsPrefs getInstance(Context context) {
        if (null == instance) {
            instance = new SettingsPrefs(context);
        }

        return instance;
    }

    private SettingsPrefs(Context context) {
        this.context = context;
        // Every accessor reads and writes this one file, so all keys share a single namespace.
        preferences = context.getSharedPreferences(context.getString(R.string.preference_playback_setting_key),
                Context.MODE_PRIVATE);
    }

    /**
     * get the current language
     *
     * @return The current language
     */
    public String getLocalLanguage() {
        // With no stored value, returns the text of the set_zh string resource.
        return preferences.getString(context.getString(R.string.preference_key_locallanguage),
                context.getString(R.string.set_zh));
    }

    /**
     * set the current language
     *
     * @param localLanguage The current language
     */
    public void setLocalLanguage(String localLanguage) {
        Logger2.c("localLanguage:" + localLanguage);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getString(R.string.preference_key_locallanguage), localLanguage);
        // commit blocks until the write finishes; its success flag is not checked.
        editor.commit();
    }

    public long getUpgradeTime() {
        // Returns 0 when no upgrade time has been saved.
        return preferences.getLong(context.getString(R.string.preference_key_upgradestime), 0);
    }

    public void setUpgradeTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(context.getString(R.string.preference_key_upgradestime), time);
        editor.commit();

    }

    public void setUpgradeEnable(boolean enable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getString(R.string.preference_key_upgradeble), enable);
        editor.commit();
    }

    public boolean isUpgradeEnable() {
        // Upgrades count as disabled until setUpgradeEnable(true) is called.
        return preferences.getBoolean(context.getString(R.string.preference_key_upgradeble), false);
    }

    public void setApName(String apName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getString(R.string.preference_key_ap_name), apName);
        editor.commit();
    }

    public String getApName() {
        // Returns an empty string when no name has been saved; getApPwd behaves the same.
        return preferences.getString(context.getString(R.string.preference_key_ap_name), "");
    }

    public void setApPwd(String apPwd) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getString(R.string.preference_key_ap_pwd), apPwd);
        editor.commit();
    }

    public String getApPwd() {
        return preferences.getString(context.getString(R.string.preference_key_ap_pwd), "");
    }

    public void setApType(int apType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(context.getString(R.string.preference_key_ap_type), apType);
        editor.commit();
    }

    public int getApType() {
        // -1 marks "never set", so callers can tell it apart from any stored type.
        return preferences.getInt(context.getString(R.string.preference_key_ap_type), -1);

    }

    public void saveUpgradeInfo(UpgradeInfo upgradeInfo) {
        // A null argument writes nothing and leaves earlier values in place.
        if (null != upgradeInfo) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(context.getString(R.string.preference_key_info_path), upgradeInfo.getPacketPath());
            editor.putInt(context.getString(R.string.preference_key_info_type), upgradeInfo.getPacketType());
            // The version is stored as text, so getUpgradeInfo reads it back with getString and
            // passes a String to setVersion.
            editor.putString(context.getString(R.string.preference_key_info_version), String.valueOf(upgradeInfo.getVersion()));
            editor.putBoolean(context.getString(R.string.preference_key_info_forces), upgradeInfo.isForce());
            editor.commit();

        }
    }

    public UpgradeInfo getUpgradeInfo() {
        // Starts from placeholder values; only the four persisted fields are then overwritten, and
        // the rest keep these constructor values.
        UpgradeInfo upgradeInfo = new UpgradeInfo("", "", "", "", false, 0, "");

        upgradeInfo.setPacketPath(preferences.getString(context.getString(R.string.preference_key_info_path), ""));
        upgradeInfo.setVersion(preferences.getString(context.getString(R.string.preference_key_info_version), ""));
        // With no saved type, the packet type falls back to 1.
        upgradeInfo.setPacketType(preferences.getInt(context.getString(R.string.preference_key_info_type), 1));
        upgradeInfo.setForce(preferences.getBoolean(context.getString(R.string.preference_key_info_forces), false));
        return upgradeInfo;
    }

    public void setCheckUpgrade(boolean checkUpgrade) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getString(R.string.preference_key_checkupgrade), checkUpgrade);
        editor.commit();
    }

}
