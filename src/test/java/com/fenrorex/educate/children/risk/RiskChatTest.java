package com.fenrorex.educate.children.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.educate.children.CourseWorld;
import com.fenrorex.educate.children.risk.activity.RiskActivity;
import com.fenrorex.educate.children.risk.activity.RiskChatPresenter;
import com.fenrorex.educate.children.risk.entity.RiskEntity;
import com.fenrorex.educate.server.RobotChatServer;
import com.fenrorex.standin.EngineConfig;
import com.fenrorex.standin.Microphone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.constant.StoragePaths;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
public class RiskChatTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private CourseWorld world;

    @After
    public void close() {
        RobotChatServer.stop();
        if (world != null) world.close();
    }

    /** The side panel of the monkey screen shows the words of today's lesson from the server. */
    @Test
    public void sidePanelShowsTodaysLessonWords() throws Exception {
        world = new CourseWorld(3, "L3-1-1-2");
        final RiskActivity screen = (RiskActivity) CourseWorld.open(new Intent("com.fenrorex.educate.children.risk"));
        final TextView title = screen.findViewById(R.id.risk_tv_title);
        CourseWorld.await(() -> title.getText().toString().contains("Lesson"));
        // lesson 2 of Book 1 teaches "bird" and "fish"
        RecyclerView words = screen.findViewById(R.id.risk_recyclerView);
        assertEquals(2, words.getAdapter().getItemCount());
        assertTrue(title.getText().toString().contains("Lesson 2"));
    }

    /**
     * Holding the talk button records the child; what the recognizer heard goes to the robot's
     * chat server (a loopback address of its own, not the education server's) and its answer is
     * spoken and shown under the child's words. The stand-ins run as the start runs them, and the
     * engines are those of the configs the app ships.
     */
    @Test
    public void whatTheChildSaysIsAnsweredByTheRobot() throws Exception {
        world = new CourseWorld(3, "L3-1-1-2");
        Microphone microphone = Microphone.plug(EngineConfig.clipPcm());
        // the device: room on its storage, and an AAC encoder (one that passes the samples on)
        ShadowStatFs.registerStats(StoragePaths.riskDir, 1000000, 1000000, 1000000);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final RiskActivity screen = (RiskActivity) CourseWorld.open(new Intent("com.fenrorex.educate.children.risk"));
        final RecyclerView chat = screen.findViewById(R.id.risk_chat_recyclerView);
        View talk = screen.findViewById(R.id.risk_btn_record);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // the press is handled and the recognizer listens: the child speaks now (the recorder
        // may have read the clip already while the encoder and recognizer were starting)
        microphone.replay();
        CourseWorld.await(microphone::clipPlayed);
        // held longer than the app's one second (by the wall clock)
        Thread.sleep(1200);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        CourseWorld.await(() -> texts(chat.getAdapter()).size() >= 2);
        List<String> said = texts(chat.getAdapter());
        // newest first: the robot's answer quotes what the recognizer heard
        assertTrue(said.toString(), said.get(1).startsWith("speech "));
        assertEquals("You said \"" + said.get(1) + "\". Tell me more about it!", said.get(0));
    }

    /** The texts of the chat rows, sent and received, newest first. */
    private static List<String> texts(Object adapter) {
        List<RiskEntity> items = CourseWorld.field(adapter, "items");
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        for (RiskEntity item : items) if (item.getType() != 0) out.add(item.getText());
        return out;
    }
}
