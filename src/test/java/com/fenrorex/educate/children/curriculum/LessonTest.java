/*
 * Drives a lesson through its screens: the schedule list, TransferActivity, the exercise screens,
 * and SummaryActivity. Each step builds the next activity from the intent the previous screen
 * started for a result. The exercise is answered, and its result is fed back into the transfer
 * screen with receiveResult, after which the transfer screen starts the next screen. answer
 * handles any exercise by pressing a record button or a first choice. takeSentenceSection drives
 * the identify exercise with right or wrong picks. One test opens ReadActivity directly with a
 * lesson built by hand.
 */
package com.fenrorex.educate.children.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.educate.children.CourseWorld;
import com.fenrorex.educate.children.curriculum.activity.dialogue.DialogueActivity;
import com.fenrorex.educate.children.curriculum.activity.finlling.FillingActivity;
import com.fenrorex.educate.children.curriculum.activity.hearing.HearingActivity;
import com.fenrorex.educate.children.curriculum.activity.identify.IdentifyActivity;
import com.fenrorex.educate.children.curriculum.activity.pronunciation.PronunciationActivity;
import com.fenrorex.educate.children.curriculum.activity.read.ReadActivity;
import com.fenrorex.educate.children.curriculum.activity.repeat.RepeatActivity;
import com.fenrorex.educate.children.curriculum.activity.schedule.CurriculumScheduleActivity;
import com.fenrorex.educate.children.curriculum.activity.select.SelectActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import educate.dosmono.common.app.EducateApp;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.widget.audiorecord.RecordAudioButton;

/**
 * A lesson as the child takes it: from the schedule, the lesson's sentence section through its
 * exercise (look at the sentence, pick its picture) to the lesson summary; and the whole lesson
 * (上课), every section's exercises in turn, scored by the scoring service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
public class LessonTest {
    /**
     * Gives each test its own folder for the silent recordings handed to record callbacks; JUnit
     * removes it after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private CourseWorld world;

    @Before
    public void signIn() throws Exception {
        // English course, lesson 1 of Book 1: "cat" and "dog", "I like the cat."
        world = new CourseWorld(3, "L3-1-1-1");
    }

    @After
    public void close() {
        // The scoring server is stopped before the world the test signed in with is closed.
        ScoringServer.stop();
        world.close();
    }

    @Test
    public void aWholeLessonRunsEveryExerciseToTheSummary() throws Exception {
        // The user's monoid is stored through UserIdStore before the lesson starts, so it is in
        // place before the first scored recording.
        UserIdStore.saveUserId(world.context, world.user.getString("monoid"));
        CurriculumScheduleActivity schedule = firstLesson(R.id.schedule_btn_lesson);
        // The intent the schedule started is opened through CourseWorld, giving the transfer
        // screen that launches each exercise in turn.
        TransferActivity transfer = (TransferActivity) CourseWorld.open(awaitStarted(schedule).intent);
        List<Class<?>> screens = new ArrayList<>();
        ShadowActivity.IntentForResult next = awaitStarted(transfer);
        // The loop ends at the summary screen. The cap of 12 screens stops it from running forever
        // if the summary is never started; a passing run sees nine exercises, so the cap is not
        // reached.
        while (!next.intent.getComponent().getClassName().equals(SummaryActivity.class.getName()) && screens.size() < 12) {
            Activity screen = CourseWorld.open(next.intent);
            screens.add(screen.getClass());
            // Each exercise must end with RESULT_OK before its result intent is passed back.
            answer(screen);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // Handing the exercise's result to the transfer screen as if the system returned it is
            // what makes the transfer screen start the next screen.
            shadowOf(transfer).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
            next = awaitStarted(transfer);
        }
        // pronunciation; the words section's five exercises; the sentence; the dialogue; reading aloud
        assertEquals(Arrays.<Class<?>>asList(PronunciationActivity.class, IdentifyActivity.class, RepeatActivity.class,
                SelectActivity.class, HearingActivity.class, FillingActivity.class, IdentifyActivity.class,
                DialogueActivity.class, ReadActivity.class), screens);
        // Once the loop has ended, next holds the summary intent rather than an exercise.
        final Activity summary = CourseWorld.open(next.intent);
        CourseWorld.await(() -> text(summary, R.id.summary_tv_name).length() > 0);
        // Only the end of the name is checked, since the text before "Lesson 1" is not fixed by
        // this test.
        assertTrue(text(summary, R.id.summary_tv_name).endsWith("Lesson 1"));
        // The lesson's words, joined by a space.
        assertEquals("cat dog", text(summary, R.id.summary_tv_learn_word));
    }

    @Test
    public void rightPictureEndsInTheSummaryWithNothingToReinforce() throws Exception {
        // true means the right picture is picked once.
        Activity summary = takeSentenceSection(true);
        assertEquals("cat dog", text(summary, R.id.summary_tv_learn_word));
        // With no wrong answers, the reinforcement block stays hidden.
        assertEquals(View.GONE, summary.findViewById(R.id.summary_ll_reinforce).getVisibility());
        // the next lesson is open: its id is the class to go on with
        assertEquals(View.VISIBLE, summary.findViewById(R.id.summary_ll_next).getVisibility());
    }

    @Test
    public void wrongPictureThreeTimesIsListedToReinforce() throws Exception {
        // false means the wrong picture is picked three times.
        Activity summary = takeSentenceSection(false);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.summary_ll_sentence).getVisibility());
        // The sentence of the failed exercise is listed in the sentence block.
        assertEquals("I like the cat.", text(summary, R.id.summary_tv_sentence_list));
    }

    @Test
    public void aPassageWithoutAClosingMarkIsReadToTheEnd() throws Exception {
        // A one-element lesson is built by hand around a passage with no closing punctuation, so
        // the test can check that the whole passage is shown and that answering it still finishes
        // the screen.
        ClassInfoBean.BodyBean.ElementInfoBean passage = new ClassInfoBean.BodyBean.ElementInfoBean();
        passage.setElement("I like the cat");
        passage.setClasstid("L3-1-1-1");
        ClassInfoBean.BodyBean lesson = new ClassInfoBean.BodyBean();
        lesson.setClasstid("L3-1-1-1");
        lesson.setElementInfo(new ArrayList<>(Arrays.asList(passage)));
        Activity read = CourseWorld.open(new Intent(world.context, ReadActivity.class).putExtra("class_info", lesson));
        // The shown text must equal the passage exactly, last word included.
        assertEquals("I like the cat", text(read, R.id.read_tv_content));
        answer(read);
        assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
    }

    /**
     * Answers an exercise screen until it closes: the child says nothing where he is to speak, and
     * picks the first choice where he is to choose.
     */
    private void answer(final Activity screen) throws Exception {
        // Row 0 holds the record buttons of the speaking screens, and row 1 the first choice of
        // each choosing screen. findViewById returns null for ids that the current layout lacks.
        int[][] controls = {{R.id.pronunciation_btn_record, R.id.repeat_btn_record, R.id.dialogue_btn_record,
                R.id.read_btn_record}, {R.id.identify_ll_first, R.id.select_rl_a, R.id.hearing_rl_a, R.id.filling_rl_left}};
        // The 40-round cap ends the loop even if the screen never finishes; the await after the
        // loop then decides the outcome. Each round answers one prompt.
        for (int i = 0; i < 40 && !screen.isFinishing(); i++) {
            View record = null, choice = null;
            // The ternary keeps the first view found, so a later id never replaces it.
            for (int id : controls[0]) record = record != null ? record : screen.findViewById(id);
            for (int id : controls[1]) choice = choice != null ? choice : screen.findViewById(id);
            if (record != null) {
                // 3000 ms is moved on CourseWorld's clock before the recording is delivered.
                CourseWorld.pass(3000);
                // The recording is delivered by calling the button's callback field directly,
                // taken out of the view with CourseWorld.field.
                RecordAudioButton.RecordCallback recorder = CourseWorld.field(record, "callback");
                // A silent file from CourseWorld.silence, with duration 1, stands for the child
                // saying nothing.
                recorder.onRecorded(CourseWorld.silence(tmp.newFile()).getPath(), 1);
                // The round waits until the screen has finished or its mLoadingDialog field is
                // null.
                CourseWorld.await(() -> screen.isFinishing() || CourseWorld.field(screen, "mLoadingDialog") == null);
                CourseWorld.pass(2500);
            } else {
                final View pick = choice;
                // Choosing waits until the choice is on screen, unless the screen has already
                // finished.
                CourseWorld.await(() -> screen.isFinishing() || pick.isShown());
                // a pick within 2.1 s (by the wall clock) of the last click is taken for a double tap
                Thread.sleep(2200);
                pick.performClick();
                // The 2200 ms is also moved on CourseWorld's clock, matching the wall-clock sleep.
                CourseWorld.pass(2200);
            }
        }
        // Every screen must have finished by the time answer returns.
        CourseWorld.await(screen::isFinishing);
    }

    /** Opens the schedule and presses one of the first lesson's buttons. */
    private CurriculumScheduleActivity firstLesson(int button) throws Exception {
        // buildActivity(...).setup() takes the activity through create, start, resume and visible,
        // so the list view exists at once.
        final CurriculumScheduleActivity schedule =
                Robolectric.buildActivity(CurriculumScheduleActivity.class).setup().get();
        final RecyclerView lessons = schedule.findViewById(R.id.schedule_recyclerView);
        CourseWorld.await(() -> lessons.getAdapter().getItemCount() > 0 && layout(lessons));
        View first = lessons.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lesson 1", ((TextView) first.findViewById(R.id.schedule_tv_lesson)).getText().toString());
        // The button id chosen by the caller decides which section of lesson 1 starts.
        first.findViewById(button).performClick();
        return schedule;
    }

    /** Opens the schedule, starts the first lesson's sentence section, answers, returns the summary. */
    private Activity takeSentenceSection(boolean right) throws Exception {
        CurriculumScheduleActivity schedule = firstLesson(R.id.schedule_btn_sentence);
        ShadowActivity.IntentForResult toTransfer = awaitStarted(schedule);
        final TransferActivity transfer = (TransferActivity) Robolectric
                .buildActivity(TransferActivity.class, toTransfer.intent).setup().get();
        ShadowActivity.IntentForResult toIdentify = awaitStarted(transfer);
        // The sentence section's first exercise must be IdentifyActivity.
        assertEquals(IdentifyActivity.class.getName(), toIdentify.intent.getComponent().getClassName());

        final IdentifyActivity identify = (IdentifyActivity) Robolectric
                .buildActivity(IdentifyActivity.class, toIdentify.intent).setup().get();
        final View choice = identify.findViewById(R.id.identify_ll_choice);
        // the sentence is read out twice, then the two pictures are shown
        CourseWorld.await(() -> choice.getVisibility() == View.VISIBLE);
        // mRightItem is read from the screen, and 1 - rightSlot gives the other slot. For example,
        // rightSlot 1 with right false gives slot 0, so the first picture is picked three times.
        int rightSlot = CourseWorld.field(identify, "mRightItem");
        int slot = right ? rightSlot : 1 - rightSlot;
        int picks = right ? 1 : 3;
        for (int i = 0; i < picks; i++) {
            // a pick within 2.1 s (by the wall clock) of the last click is taken for a double tap
            Thread.sleep(2200);
            // Slot 0 maps to the first picture view, and any other value to the second.
            identify.findViewById(slot == 0 ? R.id.identify_ll_first : R.id.identify_ll_second).performClick();
            CourseWorld.pass(2200);
        }
        CourseWorld.await(identify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(identify).getResultCode());
        // The identify result is passed back so the transfer screen moves on to the summary.
        shadowOf(transfer).receiveResult(toIdentify.intent, Activity.RESULT_OK, shadowOf(identify).getResultIntent());

        ShadowActivity.IntentForResult toSummary = awaitStarted(transfer);
        // After the sentence section's single exercise, the next screen must be the summary.
        assertEquals(SummaryActivity.class.getName(), toSummary.intent.getComponent().getClassName());
        final SummaryActivity summary = (SummaryActivity) Robolectric
                .buildActivity(SummaryActivity.class, toSummary.intent).setup().get();
        CourseWorld.await(() -> text(summary, R.id.summary_tv_name).length() > 0);
        assertTrue(text(summary, R.id.summary_tv_name).endsWith("Lesson 1"));
        return summary;
    }

    /**
     * Waits for the next activity the given one started for a result and returns it. assertNotNull
     * fails the test if none was recorded.
     */
    private static ShadowActivity.IntentForResult awaitStarted(final Activity activity) throws Exception {
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        CourseWorld.await(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertNotNull(next[0]);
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

    /**
     * Reads a TextView's text as a String; the id must name a TextView or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
