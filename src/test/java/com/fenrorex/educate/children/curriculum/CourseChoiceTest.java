/*
 * Checks that choosing a course type, for a child with no course stored, saves the type and starts
 * the placement exam. Before each test the stored class type and class id are reset to their null
 * values. The test then opens the choice screen by its intent action and lays out the list until
 * the second row exists. It taps that row once enough time has passed and reads the activity the
 * screen started for a result.
 */
package com.fenrorex.educate.children.curriculum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.educate.children.CourseWorld;
import com.fenrorex.educate.children.curriculum.activity.choice.CurriculumChoiceActivity;
import com.fenrorex.educate.children.curriculum.activity.exam.SchoolExaminationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.util.PreferenceUtil;
import educate.fenrorex.common.entity.helper.CourseHelper;

/** Choosing a course type, opened by its action as the home and navigation screens open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
public class CourseChoiceTest {

    /**
     * Built fresh for each test in signIn and closed in close; its context and user record are
     * what the final assertions read.
     */
    private CourseWorld world;

    @Before
    public void signIn() throws Exception {
        world = new CourseWorld(3, "L3-1-1-1");
        // a child who has chosen no course yet
        PreferenceUtil.putValueInScope(world.context, "class_type", CourseHelper.CLASS_TYPE_NULL, false);
        // Both keys are reset so the screen starts from a child with no course at all; the later
        // check that the placement test opens depends on no class id being stored.
        PreferenceUtil.putValueInScope(world.context, "class_id", CourseHelper.CLASS_ID_NULL, false);
    }

    @After
    public void close() {
        world.close();
    }

    @Test
    public void chosenTypeIsSavedAndThePlacementTestOpens() throws Exception {
        final CurriculumChoiceActivity choice = (CurriculumChoiceActivity)
                CourseWorld.open(new Intent("com.educate.children.curriculum.choice"));
        final RecyclerView types = choice.findViewById(R.id.choice_recyclerView);
        // A RecyclerView creates no view holders until it is measured and laid out, so the
        // condition lays the list out on each try. It holds only once both items are in the
        // adapter and row 1 has a holder.
        CourseWorld.await(() -> types.getAdapter().getItemCount() == 2 && layout(types));
        // Position 1 is the second of the two course types.
        View second = types.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Junior English英语", ((TextView) second.findViewById(R.id.choice_iv_en_name)).getText().toString());
        // taps closer than a second (by the wall clock) are taken for one
        Thread.sleep(1100);
        // The same 1100 ms is also moved on CourseWorld's clock, so both time sources are past the
        // one-second window before the tap.
        CourseWorld.pass(1100);
        second.performClick();

        // the type is saved on the server and here, and with no class yet the placement test opens
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the intent it found, because a lambda may
        // only capture effectively final locals.
        CourseWorld.await(() -> (next[0] = shadowOf(choice).getNextStartedActivityForResult()) != null);
        assertEquals(SchoolExaminationActivity.class.getName(), next[0].intent.getComponent().getClassName());
        // The second row's type, 2, must be stored both in preferences, read through CourseHelper,
        // and in the signed-in user record.
        assertEquals(2, CourseHelper.getClassType(world.context));
        assertEquals(2, world.user.getIntValue("classType"));
    }

    /**
     * Measures the list at exactly 1080×1920 and lays it out at that size so the adapter binds the
     * rows that fit, then reports whether position 1 has a holder. Calling it again just repeats
     * the pass.
     */
    private static boolean layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view.findViewHolderForAdapterPosition(1) != null;
    }
}
