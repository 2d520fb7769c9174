package com.fenrorex.educate.message.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenrorex.educate.message.R;

import educate.dosmono.common.app.EducateApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The learning circle's diary editor, opened as the app opens it (EditLearnDiaryActivity.start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
public class CircleJobsTest {

    /** Lets the editor's draft load (a background query) finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void anEmptyDiaryIsNotPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditLearnDiaryActivity.start(caller);
        Intent opened = Shadows.shadowOf(caller).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(EditLearnDiaryActivity.class, opened).setup().get();
        settle();

        editor.findViewById(R.id.eidt_diary_tv_send).performClick();
        settle();

        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse("no diary is published", PushLearnCircleService.class.getName()
                    .equals(started.getComponent().getClassName()));
        }
        assertFalse(editor.isFinishing());
        assertEquals("没有编辑发布内容", ShadowToast.getTextOfLatestToast());
    }
}
