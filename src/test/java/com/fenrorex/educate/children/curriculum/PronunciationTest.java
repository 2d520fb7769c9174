/*
 * Runs a lesson's pronunciation section from the schedule's voice button, through
 * TransferActivity, to the drill screen. The drill is fed silent recordings through its record
 * button's callback until it finishes. Its result is then returned to the transfer screen, and the
 * test checks that the summary lists both words to reinforce. Between recordings the loop compares
 * a string built from the presenter's step, tries left and word index. This shows that each
 * recording was handled before the next one is sent.
 */
package com.fenrorex.educate.children.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.educate.children.CourseWorld;
import com.fenrorex.educate.children.curriculum.activity.pronunciation.PronunciationActivity;
import com.fenrorex.educate.children.curriculum.activity.schedule.CurriculumScheduleActivity;
import com.fenrorex.educate.children.curriculum.activity.summary.SummaryActivity;
import com.fenrorex.educate.children.curriculum.activity.transfer.TransferActivity;
import com.fenrorex.educate.server.ScoringServer;
import com.fenrorex.library.evaluation.UserIdStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.widget.audiorecord.RecordAudioButton;

/**
 * The pronunciation drill of a lesson, scored by the scoring service stand-in: a child who says
 * nothing fails every word three times, and the words come back in the summary to reinforce.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
public class PronunciationTest {
    /**
     * Each recording gets its own file in this folder, named by its round number.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private CourseWorld world;

    @Before
    public void signIn() throws Exception {
        world = new CourseWorld(3, "L3-1-1-1");
        // The user's monoid is stored before the drill starts, so it is in place when the first
        // scored recording is made.
        UserIdStore.saveUserId(world.context, world.user.getString("monoid"));
    }

    @After
    public void close() {
        // The scoring server is stopped first, then the world is closed.
        ScoringServer.stop();
        world.close();
    }

    @Test
    public void silentWordsFailThreeTimesAndAreListedToReinforce() throws Exception {
        final CurriculumScheduleActivity schedule =
                Robolectric.buildActivity(CurriculumScheduleActivity.class).setup().get();
        final RecyclerView lessons = schedule.findViewById(R.id.schedule_recyclerView);
        CourseWorld.await(() -> lessons.getAdapter().getItemCount() > 0 && layout(lessons));
        // The voice button of the first lesson starts the pronunciation section.
        lessons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.schedule_btn_voice).performClick();

        ShadowActivity.IntentForResult toTransfer = awaitStarted(schedule);
        TransferActivity transfer = (TransferActivity) Robolectric
                .buildActivity(TransferActivity.class, toTransfer.intent).setup().get();
        ShadowActivity.IntentForResult toDrill = awaitStarted(transfer);
        final PronunciationActivity drill = (PronunciationActivity) Robolectric
                .buildActivity(PronunciationActivity.class, toDrill.intent).setup().get();
        RecordAudioButton button = drill.findViewById(R.id.pronunciation_btn_record);
        // The callback field is the one the button would call once recording ends; calling it
        // directly delivers a recording without any audio hardware.
        RecordAudioButton.RecordCallback recorder = CourseWorld.field(button, "callback");
        // The presenter is kept as a plain Object, since state only reads its fields reflectively.
        final Object presenter = CourseWorld.field(drill, "mPresenter");

        // two words: each takes two practice recordings and three scored silent ones
        for (int i = 0; i < 10 && !drill.isFinishing(); i++) {
            // 3000 ms is moved on CourseWorld's clock before each recording.
            CourseWorld.pass(3000);
            // The state is taken before the recording, so the wait below can tell that it changed.
            final String before = state(presenter);
            recorder.onRecorded(CourseWorld.silence(tmp.newFile("said" + i + ".wav")).getPath(), 1);
            // a practice recording moves the drill on; a scored one waits for the score
            CourseWorld.await(() -> drill.isFinishing() || !state(presenter).equals(before));
            CourseWorld.pass(2500);
        }
        CourseWorld.await(drill::isFinishing);
        // The drill must close with RESULT_OK before its result is passed to the transfer screen.
        assertEquals(Activity.RESULT_OK, shadowOf(drill).getResultCode());
        shadowOf(transfer).receiveResult(toDrill.intent, Activity.RESULT_OK, shadowOf(drill).getResultIntent());

        ShadowActivity.IntentForResult toSummary = awaitStarted(transfer);
        final SummaryActivity summary = (SummaryActivity) Robolectric
                .buildActivity(SummaryActivity.class, toSummary.intent).setup().get();
        CourseWorld.await(() -> ((TextView) summary.findViewById(R.id.summary_tv_name)).length() > 0);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.summary_ll_word).getVisibility());
        // The failed words are listed joined by a comma.
        assertEquals("cat,dog", ((TextView) summary.findViewById(R.id.summary_tv_word_list)).getText().toString());
    }

    /** Where the drill is: its step, the tries left and the word. */
    private static String state(Object presenter) {
        // Joins step, remainingTries and currentIndex with slashes, giving a string such as 2/3/0
        // when the fields hold those values. A change in any one of them changes the string, and
        // that change is all the loop compares.
        return CourseWorld.field(presenter, "step") + "/" + CourseWorld.field(presenter, "remainingTries")
                + "/" + CourseWorld.field(presenter, "currentIndex");
    }

    private static ShadowActivity.IntentForResult awaitStarted(final Activity activity) throws Exception {
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        CourseWorld.await(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // Unlike the lesson helper, this returns without asserting, so a caller could receive
        // null.
        return next[0];
    }

    /**
     * Lays the list out at 1080×1920 and reports whether row 0 is bound.
     */
    private static boolean layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view.findViewHolderForAdapterPosition(0) != null;
    }
}
