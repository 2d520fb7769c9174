/*
 * Helpers for the settings tests: open resolves an intent the way the app does and builds the
 * activity that answers it, and waitFor drains the main looper while background work finishes.
 * Tests call open first, then waitFor when results arrive from other threads.
 */
package com.fenrorex.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Opens settings screens the way the app does: an intent resolved by the package manager. */
final class SettingsScreens {

    /**
     * The class holds only static helpers and is never created.
     */
    private SettingsScreens() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        // resolveActivity returns null when no declared filter matches, which the next line turns
        // into a test failure.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing answers " + intent, info);
        try {
            // The unchecked cast means the caller's T must fit the resolved class, or the
            // assignment at the call site throws ClassCastException.
            Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
            // The intent is made explicit, so the built activity receives an intent that names
            // itself.
            intent.setClassName(RuntimeEnvironment.getApplication(), info.activityInfo.name);
            // setup takes the activity through create, start, resume and becoming visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A manifest class missing from the classpath fails the test rather than throwing a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper while work on other threads finishes, until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // At most 300 tries with a 50 ms sleep each, about 15 seconds plus idle time, before the
        // test fails.
        for (int i = 0; i < 300; i++) {
            // Idling first runs tasks that workers posted to the main thread, so the condition
            // sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
