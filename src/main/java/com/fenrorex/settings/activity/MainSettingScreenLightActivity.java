/*
 * Lets the user set screen brightness with a seek bar. setupActivityComponent converts the system
 * value from 0-255 to 0-100 progress, and each progress change is scaled back and written to
 * Settings.System. onResume refreshes writeSettingsDenied, so writes resume on return if the
 * permission was granted while the activity was away. While the permission is denied, the bar
 * moves but nothing is written.
 */
package com.fenrorex.settings.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.SeekBar;

import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BaseSettingsActivity;

public class MainSettingScreenLightActivity extends BaseSettingsActivity {

    private SeekBar brightnessBar;
    private int brightness;
    private boolean writeSettingsDenied;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_light;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_bright;
    }

    @Override
    public void setupActivityComponent() {
        brightnessBar = findViewById(R.id.seek_bar);
        // Integer scaling loses precision: the default 125 becomes 125*100/255 = 49, and leaving
        // the bar at 49 writes back 49*255/100 = 124. This scaling assumes the bar's range is
        // 0-100.
        brightness = readBrightness() * 100 / 255;
        brightnessBar.setProgress(brightness);
        // The listener is attached after setProgress, so showing the initial value does not write
        // it back.
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!writeSettingsDenied) {
                    setBrightness(progress * 255 / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        writeSettingsDenied = isWriteSettingsDenied();
    }

    /**
     * @return true if WRITE_SETTINGS is not granted
     */
    private boolean isWriteSettingsDenied() {
        // From Android M the write permission is checked with Settings.System.canWrite; earlier
        // releases use the normal permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !Settings.System.canWrite(this);
        }
        int status = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_SETTINGS);
        return status != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Current system brightness (0-255), 125 if not set.
     */
    private int readBrightness() {
        return Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                125);
    }

    /**
     * @param b brightness in the range 0-255
     */
    public void setBrightness(int b) {
        ContentResolver resolver = getContentResolver();
        Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS, b);
    }
}
