package com.fenrorex.educate.children.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.educate.children.CourseWorld;
import com.fenrorex.educate.children.risk.activity.RiskActivity;
import com.fenrorex.educate.children.risk.activity.RiskChatPresenter;
import com.fenrorex.educate.children.risk.entity.RiskEntity;
import com.fenrorex.educate.server.EducationServer;
import com.fenrorex.educate.server.RobotChatServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import educate.dosmono.common.app.EducateApp;

import java.io.File;
import java.nio.file.Files;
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

    /** The texts of the chat rows, sent and received, newest first. */
    private static List<String> texts(Object adapter) {
        List<RiskEntity> items = CourseWorld.field(adapter, "items");
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        for (RiskEntity item : items) if (item.getType() != 0) out.add(item.getText());
        return out;
    }
}
