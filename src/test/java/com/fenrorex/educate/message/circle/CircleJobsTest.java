package com.fenrorex.educate.message.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.data.CircleMessageStore;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.AppRunner;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.ChatWorld;
import com.fenrorex.educate.message.circle.entity.LearnCircleResponse;
import com.fenrorex.educate.server.EducationServer;

import educate.dosmono.common.util.PreferenceUtil;
import educate.fenrorex.common.entity.UserEntity;
import educate.dosmono.common.data.UserDbHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import educate.dosmono.common.app.EducateApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The learning circle's diary editor, opened as the app opens it (EditLearnDiaryActivity.start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
// the chat server stand-in's TLS runs on the JDK's own provider, which Robolectric's Conscrypt breaks
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CircleJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() {
        EducationServer.stop();
    }

    /** Lets the editor's draft load (a background query) finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Opens the diary editor from the caller, as the app does, and lets its draft load. */
    private static Activity openEditor(Activity caller) throws InterruptedException {
        EditLearnDiaryActivity.start(caller);
        Activity editor = Robolectric.buildActivity(EditLearnDiaryActivity.class,
                Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        settle();
        return editor;
    }

    /** The publishing service's start among the services started, or null. */
    private static Intent startedPublish(Application app) {
        Intent publish = Shadows.shadowOf(app).getNextStartedService();
        while (publish != null && !PushLearnCircleService.class.getName().equals(publish.getComponent().getClassName())) {
            publish = Shadows.shadowOf(app).getNextStartedService();
        }
        return publish;
    }

    @Test
    public void anEmptyDiaryIsNotPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity editor = openEditor(caller);

        editor.findViewById(R.id.eidt_diary_tv_send).performClick();
        settle();

        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse("no diary is published", PushLearnCircleService.class.getName()
                    .equals(started.getComponent().getClassName()));
        }
        assertFalse(editor.isFinishing());
        assertEquals("没有编辑发布内容", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A diary of text and two photos from the album is published in the background and heads the
     * feed with both photos; praising it and commenting on it reach the server and show in the feed.
     */
    @Test
    public void aPublishedDiaryHeadsTheFeedAndTakesPraiseAndComments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo("red", 0xC82828).getPath());
        photos.add(photo("blue", 0x2850C8).getPath());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity editor = openEditor(caller);
        // the add slot's menu, third button: the album
        pick(editor, 0, 2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
        ((EditText) editor.findViewById(R.id.eidt_diary_edt_content)).setText("Two colours today");
        editor.findViewById(R.id.eidt_diary_tv_send).performClick();
        settle();

        Intent publish = startedPublish(app);
        assertNotNull("the diary is published in the background", publish);
        assertTrue(editor.isFinishing());
        Robolectric.buildIntentService(PushLearnCircleService.class, publish).create().startCommand(0, 1);
        // the service drops the stored diary once the server took it
        await(() -> DaoManager.getInstance(app).getEidtLearnCircleEntityDao().count() == 0);

        LearnCircleFragment feed = openFeed(caller);
        LearnCircleResponse.LearnCiecleBean post = posts(feed).get(0);
        assertEquals("Two colours today", post.getContents());
        assertEquals(2, post.getPictures().size());

        RecyclerView list = feed.getView().findViewById(R.id.rcv_learn_circle_list);
        layout(list);
        // row 0 is the header with the child's name
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.ll_lc_praise).performClick();
        await(() -> posts(feed).get(0).getPraiseCount() == 1);
        row.findViewById(R.id.rcv_lc_issue).performClick();
        View panel = feed.getView().findViewById(R.id.bottom_comment);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) panel.findViewById(R.id.comment)).setText("Nice colours!");
        panel.findViewById(R.id.send).performClick();
        await(() -> posts(feed).get(0).getReviewList() != null && !posts(feed).get(0).getReviewList().isEmpty());

        // opened again, the feed shows what the server kept
        post = posts(openFeed(caller)).get(0);
        assertEquals(1, post.getPraiseCount());
        assertEquals(1, post.getIsPraise());
        assertEquals(1, post.getReviewList().size());
        assertEquals("Nice colours!", post.getReviewList().get(0).getrContents());
    }

    /** A video taken first and then replaced by photos from the album is not published with them. */
    @Test
    public void photosPickedOverAVideoArePublishedWithoutTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo("red", 0xC82828).getPath());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity editor = openEditor(caller);
        // the add slot's menu, second button: the video camera
        pick(editor, 0, 1, 1005, new Intent().putExtra("url", tmp.newFile("kite.mp4").getPath()));
        // then the album, from the add slot after the video's cover
        pick(editor, 1, 2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
        editor.findViewById(R.id.eidt_diary_tv_send).performClick();
        settle();

        Intent publish = startedPublish(app);
        assertNotNull("the diary is published in the background", publish);
        assertEquals(photos, publish.getStringArrayListExtra("pictures"));
        assertTrue(publish.getStringArrayListExtra("videos").isEmpty());
    }

    @Test
    public void deletingOnesOwnPostRemovesThatPostFromTheFeed() throws Exception {
        signIn(RuntimeEnvironment.getApplication());
        publish("First day");
        publish("Second day");
        LearnCircleFragment feed = openFeed(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(2, posts(feed).size());

        RecyclerView list = feed.getView().findViewById(R.id.rcv_learn_circle_list);
        layout(list);
        // row 1, under the header: the newest post
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_lc_delete).performClick();
        await(() -> posts(feed).size() == 1);
        assertEquals("First day", posts(feed).get(0).getContents());
    }

    /** A diary of text published in the background, as the editor publishes it, once the server keeps it. */
    private static void publish(String text) throws InterruptedException {
        Robolectric.buildIntentService(PushLearnCircleService.class, new Intent().putExtra("content", text))
                .create().startCommand(0, 1);
        await(() -> String.valueOf(EducationServer.start().state().<Object>get("message.notes")).contains(text));
    }

    /**
     * Another child comments on this child's post: the server tells the author through the chat
     * server, and the notice shows on the reply notices page with the comment.
     */
    @Test
    public void aCommentOnAnothersPostShowsAsAReplyNoticeToItsAuthor() throws Exception {
        ChatWorld.startServers();
        ChatWorld.pointAppAtServers();
        String author = ChatWorld.account("13711110001", "Kid");
        String other = ChatWorld.account("13711110002", "Pal");
        ChatWorld.signIn("13711110001");
        try {
            // as each child's app posts and comments
            String tId = post("travelnotes/releaseTn.shtml", new JSONObject().fluentPut("monoid", author)
                    .fluentPut("contents", "My kite").fluentPut("bizType", 1)).getString("body");
            JSONObject review = new JSONObject().fluentPut("rMonoId", other).fluentPut("rContents", "Nice kite!")
                    .fluentPut("rOperating", 1);
            post("travelnotes/review", new JSONObject().fluentPut("tId", tId)
                    .fluentPut("reviewList", new com.alibaba.fastjson.JSONArray().fluentAdd(review)));
            await(() -> !CircleMessageStore.queryNotices(1, 10, 0).isEmpty());

            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            NewRevertActivity.start(caller);
            Activity notices = Robolectric.buildActivity(NewRevertActivity.class,
                    Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
            RecyclerView list = notices.findViewById(R.id.rv_lc_noti);
            await(() -> list.getAdapter().getItemCount() == 1);
            layout(list);
            List<String> shown = ChatWorld.texts(list.findViewHolderForAdapterPosition(0).itemView);
            assertTrue(shown.toString(), shown.contains("Pal") && shown.contains("Nice kite!"));
        } finally {
            ChatWorld.closeApp();
            ChatWorld.stopServers();
        }
    }

    /** A request to the education server as the app sends it: the reply. */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(ChatWorld.server.getBaseUrl() + "/biz-app/" + path).post(okhttp3.RequestBody.create(
                        okhttp3.MediaType.parse("application/json"), new JSONObject().fluentPut("body", body).toJSONString()))
                .build()).execute()) {
            return com.alibaba.fastjson.JSON.parseObject(response.body().string());
        }
    }

    private static void signIn(Context context) throws Exception {
        AppRunner.startStandIns();
        EducationServer server = EducationServer.start();
        JSONObject account = server.state().addUser("1370000" + (int) (Math.random() * 9000 + 1000), "secret");
        account.put("nickname", "Kid");
        UserEntity user = new UserEntity();
        user.setMonoId(account.getString("monoid"));
        user.setNickName("Kid");
        UserDbHelper.saveUser(user);
        PreferenceUtil.putValueInScope(context, "user_mono_id", user.getMonoId(), false);
        LoginRes login = new LoginRes();
        login.monoid = user.getMonoId();
        LoginCache.saveLogin(login);
    }

    private File photo(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) image.setRGB(x, y, rgb);
        File file = tmp.newFile(name + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Opens the learning circle as the app does and waits for its first page. */
    /**
     * In the editor's grid, taps the add slot at this position, then this button of its menu, and
     * answers the screen that the button starts.
     */
    private static void pick(Activity editor, int slot, int button, int resultCode, Intent result)
            throws InterruptedException {
        RecyclerView grid = editor.findViewById(R.id.eidt_diary_rv_add);
        layout(grid);
        grid.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.item_edit_bmb).performClick();
        ((ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(button).performClick();
        Shadows.shadowOf(editor).receiveResult(Shadows.shadowOf(editor).getNextStartedActivity(), resultCode, result);
        settle();
    }

    private static LearnCircleFragment openFeed(Activity caller) throws Exception {
        LearnCircleActivity.start(caller, 0);
        Activity screen = Robolectric.buildActivity(LearnCircleActivity.class,
                Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        final LearnCircleFragment[] feed = new LearnCircleFragment[1];
        // the screen's first load and the pull-to-refresh that it starts as it opens both come back
        await(() -> (feed[0] = (LearnCircleFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentByTag(LearnCircleFragment.class.getName())) != null
                && posts(feed[0]) != null && !posts(feed[0]).isEmpty() && !refreshing(feed[0]));
        return feed[0];
    }

    private static boolean refreshing(LearnCircleFragment feed) {
        try {
            Field field = LearnCircleFragment.class.getDeclaredField("refreshing");
            field.setAccessible(true);
            return field.getBoolean(feed);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<LearnCircleResponse.LearnCiecleBean> posts(LearnCircleFragment feed) {
        try {
            Field field = LearnCircleFragment.class.getDeclaredField("adapter");
            field.setAccessible(true);
            Object adapter = field.get(feed);
            return adapter == null ? null : ((com.chad.library.adapter.base.BaseQuickAdapter) adapter).getData();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper while requests go to the server, until the condition holds (60 s at most). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
