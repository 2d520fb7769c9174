/*
 * Reads what the app's start left behind, since the test calls no init: the device info, the
 * recorded start intents of both push services with their config extras, and the language tables.
 * It then runs MPushService with that config, and finally checks configValid on null and on a
 * config with an empty field.
 */
package com.fenrorex.universal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenrorex.universal.common.Constant;
import com.fenrorex.universal.entity.language.Language;
import com.fenrorex.universal.push.PushConfig;
import com.fenrorex.universal.push.mpush.MPushService;
import com.fenrorex.universal.push.bpush.BPushService;
import com.fenrorex.universal.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (EducateApp, through its base FenrorexApplication) starts the universal layer:
 * Framework holds the device info, starts the push services with a valid config, and the config
 * tables read from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void startHoldsDeviceInfoStartsPushAndReadsTheConfigTables() {
        // The application is the app's own, so its start has already run by now.
        Application app = RuntimeEnvironment.getApplication();

        // A non-null value shows Framework was set up during the application's start.
        DeviceInfo info = Framework.getDeviceInfo();
        assertNotNull(info);
        assertEquals(Constant.MPUSH_URL, info.getPushUrl());
        assertTrue(info.isAutoUpdateConfig());

        // The config travels as a parcelable extra on the recorded start intent.
        Intent mpush = startIntent(app, MPushService.class);
        PushConfig config = mpush.getParcelableExtra(Constant.PUSH_EXTRA_CONFIG);
        // The push config carries the same device id as the device info.
        assertEquals(info.getPushDevid(), config.getDevid());
        assertTrue(Framework.configValid(config));
        assertNotNull(startIntent(app, BPushService.class).getParcelableExtra(Constant.PUSH_EXTRA_CONFIG));

        // The push service runs with that config; with no server reached, a push is refused.
        MPushService service = Robolectric.buildService(MPushService.class, mpush).create().startCommand(0, 1).get();
        assertEquals(config.getUrl(), service.getPushConfig().getUrl());
        // 10002 is the code sendPush returns for that refused push.
        assertEquals(10002, service.sendPush(new byte[]{1}));

        // Language 3 is English: its recognition uses provider 2 and Google translation uses the
        // code "en".
        Language english = ConfigUtils.INSTANCE.getLanguage(app, 3);
        assertEquals(2, english.getRecognition().getProvider());
        assertEquals("en", english.getTranslate().getGoogle());
        // Language 0 must be in the tables too.
        assertNotNull(ConfigUtils.INSTANCE.getLanguage(app, 0));
    }

    /**
     * Scans all recorded service starts and returns the first with the start-push action whose
     * component names the given class; if there is none, the test fails with the service's simple
     * name.
     */
    private static Intent startIntent(Application app, Class<?> service) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (Constant.ACTION_START_PUSH.equals(intent.getAction())
                    && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    @Test
    public void aPushConfigWithoutAccountIsRejected() {
        // A null config gives false instead of an exception.
        assertFalse(Framework.configValid(null));
        try {
            // Only the second argument is empty, and the thrown message must mention the account.
            Framework.configValid(new PushConfig("https://push.invalid", "", "dev", "tags"));
            // Reached only when no exception is thrown; the AssertionError is not caught by the
            // handler below.
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("account"));
        }
    }
}
