/*
 * Checks the app's start as the manifest and application wire it. The first test launches through
 * AppRunner and inspects the login screen it lands on. The second test declares a step-counter
 * sensor, builds EduSensorService from the Intent the application itself used to start it and
 * feeds it two cumulative readings. It then fires the next scheduled alarm and delivers the latest
 * start Intent again, expecting the static EduSensorService.stepCount to go from the difference to
 * zero.
 */
package com.fenrorex.educate.children.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.fenrorex.educate.AppRunner;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.login.activity.login.LoginActivity;

import educate.dosmono.common.app.EducateApp;
import educate.fenrorex.common.sensor.EduSensorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

/** The app's start as the manifest wires it: application, launcher, the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
public class StartTest {

    /** With nobody signed in the splash opens the login screen, code tab selected, both tabs shown. */
    @Test
    public void startWithNobodySignedInEndsOnLoginWithItsTwoTabs() throws Exception {
        // AppRunner.launch returns the activity on top once the start has settled, here expected
        // to be the login screen opened by the splash.
        Activity top = AppRunner.launch();

        assertEquals(LoginActivity.class, top.getClass());
        View codeTab = top.findViewById(R.id.login_tv_tab_left);
        View passwordTab = top.findViewById(R.id.login_tv_tab_right);
        List<String> texts = AppRunner.visibleTexts(top);
        assertTrue(texts.toString(), texts.contains(top.getString(R.string.login_tab_code)));
        assertTrue(texts.toString(), texts.contains(top.getString(R.string.login_tab_pwd)));
        // the selected tab is the one left disabled: the SMS-code tab first, its code field shown
        assertFalse(codeTab.isEnabled());
        assertTrue(passwordTab.isEnabled());
        assertEquals(View.VISIBLE, top.findViewById(R.id.login_rl_code).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.login_ll_pwd).getVisibility());
    }

    /** The step service the start runs counts today's steps, and the midnight alarm zeroes them. */
    @Test
    public void theMidnightAlarmZeroesTheStepsTheStartedServiceCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declares the step-counter feature and registers a sensor of that type with the
        // SensorManager shadow, so the service finds both when it is created.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        Shadows.shadowOf(sensors).addSensor(counter);
        // lastStepServiceStart returns the Intent the application started the service with; the
        // controller then runs onCreate and onStartCommand with flags 0 and start id 1.
        ServiceController<EduSensorService> service =
                Robolectric.buildService(EduSensorService.class, lastStepServiceStart(app)).create().startCommand(0, 1);

        // The step counter reports a running total since boot, so readings 1000 then 1012 mean
        // 1012 - 1000 = 12 steps today.
        for (float total : new float[]{1000, 1012}) {
            Shadows.shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{total}).build());
        }
        assertEquals(12, EduSensorService.stepCount);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the next scheduled alarm to be the midnight one, sends its PendingIntent and idles
        // the main looper so the resulting work runs.
        Shadows.shadowOf(alarms).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        // Looks up the latest recorded start Intent again, now that the alarm has run, and
        // delivers it as start id 2; the count is read only after that command.
        service.withIntent(lastStepServiceStart(app)).startCommand(0, 2);
        assertEquals(0, EduSensorService.stepCount);
    }

    /**
     * Scans every started service Intent in order and keeps the last one for EduSensorService, or
     * null if there is none.
     */
    private static Intent lastStepServiceStart(Application app) {
        Intent last = null;
        for (Intent start : Shadows.shadowOf(app).getAllStartedServices()) {
            if (EduSensorService.class.getName().equals(start.getComponent().getClassName())) {
                last = start;
            }
        }
        return last;
    }
}
