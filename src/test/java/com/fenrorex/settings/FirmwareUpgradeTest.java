/*
 * Drives the firmware upgrade screen against a local education server, with the device set up as
 * on Wi-Fi, with storage room and a charged battery. Each test publishes a version on the server
 * and opens MainSettingsFWActivity as the top task. It then waits, through
 * SettingsScreens.waitFor, for the upgrade button's text or the up-to-date label to change. The
 * cases cover downloading a newer package to the download folder, retrying after a failed download
 * confirmed over mobile data, and reporting that no newer version exists.
 */
package com.fenrorex.settings;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.educate.AppRunner;
import com.fenrorex.educate.server.EducationServer;
import com.fenrorex.educate.server.SettingsEndpoints;
import com.fenrorex.settings.activity.upgrade.MainSettingsFWActivity;
import com.fenrorex.universal.common.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    private EducationServer server;
    private Context app;

    @Before
    public void device() throws Exception {
        AppRunner.startStandIns();
        server = EducationServer.start();
        app = RuntimeEnvironment.getApplication();
        // On Wi-Fi, with room for the package and a charged battery.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The directory is created before its storage figures are registered, so the screen finds
        // both a real path and room on it.
        new File(Constant.PATH_DOWNLOAD).mkdirs();
        // Block counts for the download folder and external storage, given in registerStats' order
        // of total, free and available blocks.
        ShadowStatFs.registerStats(Constant.PATH_DOWNLOAD, 400000, 300000, 300000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 400000, 300000, 300000);
        // Sticky, so a battery receiver registered later by the screen still gets the level of 80.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
    }

    @After
    public void stopServer() {
        EducationServer.stop();
    }

    /**
     * Opens the upgrade screen after faking a running task list whose top activity is this screen.
     * setup drives the activity through create, start and resume.
     */
    private MainSettingsFWActivity openUpgradeScreen() {
        // The screen is the task's top activity while it is shown.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainSettingsFWActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(MainSettingsFWActivity.class,
                new Intent(app, MainSettingsFWActivity.class)).setup().get();
    }

    @Test
    public void newerAppVersionIsDownloadedAndOfferedForInstall() throws Exception {
        // Bytes follow i * 31 wrapped to a byte, so a truncated or shifted download would not
        // match. For example, i = 9 gives 279, which is stored as 23.
        byte[] apk = new byte[200000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        // The device runs 1.0.0 (the manifest's versionName).
        SettingsEndpoints.publish(server, 1, "1.1.0", apk, false, "fixes");

        MainSettingsFWActivity screen = openUpgradeScreen();
        final TextView button = screen.findViewById(R.id.upgrade_ok);
        // The button shows the install-now text only once the download has finished.
        SettingsScreens.waitFor("the download", () -> screen.getString(R.string.uprade_now).equals(button.getText().toString()));

        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("1.1.0", ((TextView) screen.findViewById(R.id.tv_fw_value)).getText().toString());
        // The package is saved in the download folder as app_ followed by the version and .apk.
        assertArrayEquals(apk, Files.readAllBytes(new File(Constant.PATH_DOWNLOAD, "app_1.1.0.apk").toPath()));
    }

    @Test
    public void aDownloadOverMobileDataThatFailsCanBeStartedAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switching to mobile data makes the screen ask before downloading.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SettingsEndpoints.publish(server, 1, "1.1.0", new byte[1000], false, "fixes");

        MainSettingsFWActivity screen = openUpgradeScreen();
        final TextView button = screen.findViewById(R.id.upgrade_ok);
        // Waits until the screen offers the update, which means the version check has already
        // reached the server.
        SettingsScreens.waitFor("the offer", () -> screen.getString(R.string.upgrade_sure).equals(button.getText().toString()));
        button.performClick();
        // The upgrade server cannot be reached when the user confirms the download over mobile data.
        System.setProperty("educate.server", "http://127.0.0.1:1");
        final DialogFragment question = confirmDownload(screen);
        // Re-enabling the button is the sign that the failed download was given up.
        SettingsScreens.waitFor("the failure", button::isEnabled);

        button.performClick();
        // A second TextDialog that is not the first one shows the confirmation flow restarted from
        // the top.
        SettingsScreens.waitFor("the question again", () -> {
            Object shown = screen.getSupportFragmentManager().findFragmentByTag("TextDialog");
            return shown != null && shown != question;
        });
    }

    /**
     * Waits for the confirmation dialog, presses its right button, and idles the looper so the
     * posted work of the click runs. The dialog is returned so callers can compare it with any
     * later one.
     */
    private static DialogFragment confirmDownload(MainSettingsFWActivity screen) throws Exception {
        SettingsScreens.waitFor("the question", () -> screen.getSupportFragmentManager().findFragmentByTag("TextDialog") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TextDialog");
        dialog.getDialog().findViewById(R.id.text_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void noNewerVersionSaysTheSystemIsUpToDate() throws Exception {
        // Version 1.0.0 matches the installed one, so there is nothing newer to offer.
        SettingsEndpoints.publish(server, 1, "1.0.0", new byte[10], false, "same");

        MainSettingsFWActivity screen = openUpgradeScreen();
        final View upToDate = screen.findViewById(R.id.tv_congrats);
        SettingsScreens.waitFor("the answer", () -> upToDate.getVisibility() == View.VISIBLE);

        // The upgrade button must stay hidden when the system is already current.
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.upgrade_ok).getVisibility());
        assertEquals("1.0.0", ((TextView) screen.findViewById(R.id.tv_curr_value)).getText().toString());
    }
}
