package com.fenrorex.educate.children.learning;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.educate.children.CourseWorld;
import com.fenrorex.educate.children.learning.activity.album.LearnAlbumActivity;
import com.fenrorex.educate.children.learning.activity.analyze.AnalyzeActivity;
import com.fenrorex.educate.children.learning.activity.learning.LearningActivity;
import com.fenrorex.educate.children.learning.activity.paint.PaintPhotoActivity;
import com.fenrorex.educate.children.learning.activity.words.list.WordsListActivity;
import com.fenrorex.educate.children.learning.bean.WordBean;
import com.fenrorex.educate.children.learning.weight.PaintPhotoView;
import com.fenrorex.educate.children.main.ShadowJpegCamera;
import com.fenrorex.educate.children.main.activity.crop.PictureCropActivity;
import com.fenrorex.educate.server.PushServer;
import com.fenrorex.educate.server.SceneOcrServer;
import com.fenrorex.universal.push.mpush.MPushHelper;
import com.fenrorex.universal.secure.EncryptReply;
import com.fenrorex.universal.secure.Security;
import com.fenrorex.universal.utils.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.constant.StoragePaths;
import educate.dosmono.common.widget.crop.CropImageView;

/**
 * Photo word learning as the app opens it (action com.fenrorex.educate.children.learning): a photo
 * from the learning album is tagged by the scene services' stand-in, its tags are translated (the
 * engines' stand-in), and those that are words of the course open the analysis and then the word list.
 * The mode the child picks (识别模式: scene, Chinese or English text) decides what a photo goes to:
 * in a text mode the child paints the words on the photo, and their text is recognised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
public class PhotoLearningTest {

    private CourseWorld world;

    @Before
    public void signIn() throws Exception {
        // the stand-ins as the start runs them: the tags of two engines are taken for Chinese and
        // translated into the course's English (the engines of the configs the app ships)
        world = new CourseWorld(3, "L3-1-1-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        SceneOcrServer.stop();
        world.close();
    }

    @Test
    public void aRedPhotoFromTheAlbumTeachesTheWordRed() throws Exception {
        File learnDir = new File(StoragePaths.learnDir);
        learnDir.mkdirs();
        // named as the camera names its photos (the time taken)
        File photo = new File(learnDir, System.currentTimeMillis() + ".jpg");
        // as wide as the crop screen shows it, so that the picture is shown unscaled
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) for (int x = 0; x < 320; x++) image.setRGB(x, y, 0xC82828);
        ImageIO.write(image, "jpg", photo);

        LearningActivity camera = (LearningActivity) CourseWorld.open(new Intent("com.fenrorex.educate.children.learning"));
        camera.findViewById(R.id.learn_iv_album).performClick();
        ShadowActivity.IntentForResult toAlbum = shadowOf(camera).getNextStartedActivityForResult();
        LearnAlbumActivity album = (LearnAlbumActivity) Robolectric
                .buildActivity(LearnAlbumActivity.class, toAlbum.intent).setup().get();
        RecyclerView photos = album.findViewById(R.id.learn_recyclerView_album);
        layout(photos);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();

        // the crop screen, opened by the action the album page sends, writes the cropped photo where it is asked to
        ShadowActivity.IntentForResult toCrop = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(photo.getPath(), toCrop.intent.getStringExtra("params_source"));
        PictureCropActivity crop = (PictureCropActivity) CourseWorld.open(new Intent(toCrop.intent));
        CropImageView picture = crop.findViewById(R.id.main_iv_crop);
        CourseWorld.await(() -> picture.getDrawable() != null);
        // the frame starts a tenth inside the picture: its corners are dragged out to the whole picture
        RectF shown = new RectF(0, 0, picture.getDrawable().getIntrinsicWidth(), picture.getDrawable().getIntrinsicHeight());
        picture.getImageMatrix().mapRect(shown);
        drag(picture, shown.left + shown.width() / 10, shown.top + shown.height() / 10, 0, 0);
        drag(picture, shown.right - shown.width() / 10, shown.bottom - shown.height() / 10, 2000, 2000);
        crop.findViewById(R.id.main_btn_sure).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(album).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent analysis = analysis(camera, toAlbum);
        @SuppressWarnings("unchecked")
        List<WordBean.BodyBean> words = (List<WordBean.BodyBean>) analysis.getSerializableExtra(AnalyzeActivity.EXTRA_PHOTO_LIST);
        assertEquals(1, words.size());
        assertEquals("red", words.get(0).getWord());

        AnalyzeActivity analyze = Robolectric.buildActivity(AnalyzeActivity.class, analysis).setup().get();
        CourseWorld.pass(1500);
        Intent list = CourseWorld.started(analyze);
        assertEquals(WordsListActivity.class.getName(), list.getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowJpegCamera.class)
    public void aTextModeOpensTheTakenPhotoToPaintOn() throws Exception {
        LearningActivity camera = (LearningActivity) CourseWorld.open(new Intent("com.fenrorex.educate.children.learning"));
        choose(camera, R.id.learn_btn_chinese);
        camera.findViewById(R.id.learn_iv_take).performClick();
        final Intent[] paint = new Intent[1];
        CourseWorld.await(() -> (paint[0] = CourseWorld.started(camera)) != null);
        assertEquals(PaintPhotoActivity.class.getName(), paint[0].getComponent().getClassName());
        PaintPhotoActivity painting = Robolectric.buildActivity(PaintPhotoActivity.class, paint[0]).setup().get();
        // in full colour, as the view asks
        assertEquals(android.graphics.Bitmap.Config.ARGB_8888,
                ((android.graphics.Bitmap) CourseWorld.field(painting.findViewById(R.id.learn_paintView), "bitmap")).getConfig());
    }

    @Test
    public void theEnglishTextPaintedOnAPhotoIsRecognisedAndItsCourseWordsShown() throws Exception {
        File learnDir = new File(StoragePaths.learnDir);
        learnDir.mkdirs();
        File photo = new File(learnDir, System.currentTimeMillis() + ".jpg");
        drawCat(photo);

        LearningActivity camera = (LearningActivity) CourseWorld.open(new Intent("com.fenrorex.educate.children.learning"));
        choose(camera, R.id.learn_btn_english);
        camera.findViewById(R.id.learn_iv_album).performClick();
        ShadowActivity.IntentForResult toAlbum = shadowOf(camera).getNextStartedActivityForResult();
        LearnAlbumActivity album = (LearnAlbumActivity) Robolectric
                .buildActivity(LearnAlbumActivity.class, toAlbum.intent).setup().get();
        RecyclerView photos = album.findViewById(R.id.learn_recyclerView_album);
        layout(photos);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();

        // the child paints over the photo, down to its bottom right corner
        ShadowActivity.IntentForResult toPaint = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(PaintPhotoActivity.class.getName(), toPaint.intent.getComponent().getClassName());
        PaintPhotoActivity painting = Robolectric.buildActivity(PaintPhotoActivity.class, toPaint.intent).setup().get();
        PaintPhotoView canvas = painting.findViewById(R.id.learn_paintView);
        canvas.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        float scale = CourseWorld.field(canvas, "scale"), left = CourseWorld.field(canvas, "offsetLeft"),
                top = CourseWorld.field(canvas, "offsetTop");
        drag(canvas, left + 30, top + 30, left + 320 * scale, top + 240 * scale);
        painting.findViewById(R.id.learn_paint_sure).performClick();
        CourseWorld.await(painting::isFinishing);
        shadowOf(album).receiveResult(toPaint.intent, shadowOf(painting).getResultCode(), shadowOf(painting).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent analysis = analysis(camera, toAlbum);
        @SuppressWarnings("unchecked")
        List<WordBean.BodyBean> words = (List<WordBean.BodyBean>) analysis.getSerializableExtra(AnalyzeActivity.EXTRA_PHOTO_LIST);
        assertEquals("cat", words.get(0).getWord());
    }

    @Test
    public void aPhotosEnglishTextIsReadThroughYoudaoAfterAConfigurationUpdate() throws Exception {
        // a configuration update names Youdao (OCR provider 5) and brings its keys, placeholders
        // encrypted as a key config carries them
        Application app = RuntimeEnvironment.getApplication();
        String account = MPushHelper.INSTANCE.getPush().getPushConfig().getAccount();
        EncryptReply appid = Security.INSTANCE.encryptAES("stand-in app");
        JSONObject ocrKey = new JSONObject().fluentPut("pdk", appid.getKey()).fluentPut("appid", appid.getContent())
                .fluentPut("key", Security.INSTANCE.encryptAES("stand-in secret", appid.getKey()).getContent());
        String keys = new JSONObject().fluentPut("key", new JSONArray().fluentAdd(
                new JSONObject().fluentPut("provider", 5).fluentPut("ocr", ocrKey))).toJSONString();
        assertTrue(PushServer.mpush.pushConfig(account, 3, keys.getBytes(UTF_8)) > 0);
        String ocr;
        try (InputStream in = app.getAssets().open("mono_ocr_config.json")) {
            ocr = new String(in.readAllBytes(), UTF_8);
        }
        assertTrue(PushServer.mpush.pushConfig(account, 4, ocr.replace("\"provider\": 4", "\"provider\": 5").getBytes(UTF_8)) > 0);
        CourseWorld.await(() -> ConfigUtils.INSTANCE.getOCRConfig(app, 0).getProvider() == 5 && ConfigUtils.INSTANCE.getKey(app, 5) != null);

        // in English text mode a photo comes back from the album, painted where the screen asked
        LearningActivity camera = (LearningActivity) CourseWorld.open(new Intent("com.fenrorex.educate.children.learning"));
        choose(camera, R.id.learn_btn_english);
        camera.findViewById(R.id.learn_iv_album).performClick();
        ShadowActivity.IntentForResult toAlbum = shadowOf(camera).getNextStartedActivityForResult();
        drawCat(new File((String) CourseWorld.field(CourseWorld.field(camera, "mPresenter"), "photoPath")));
        Intent analysis = analysis(camera, toAlbum);
        @SuppressWarnings("unchecked")
        List<WordBean.BodyBean> words = (List<WordBean.BodyBean>) analysis.getSerializableExtra(AnalyzeActivity.EXTRA_PHOTO_LIST);
        assertEquals("cat", words.get(0).getWord());
    }

    /** The album page's result reaches the photo screen, which opens the analysis of the photo's words. */
    private static Intent analysis(LearningActivity camera, ShadowActivity.IntentForResult toAlbum) throws InterruptedException {
        while (CourseWorld.started(camera) != null) {
            // the album page and the screens it opened, already seen
        }
        shadowOf(camera).receiveResult(toAlbum.intent, Activity.RESULT_OK, null);
        final Intent[] analysis = new Intent[1];
        CourseWorld.await(() -> (analysis[0] = CourseWorld.started(camera)) != null);
        assertEquals(String.valueOf(analysis[0]), AnalyzeActivity.class.getName(), analysis[0].getComponent().getClassName());
        return analysis[0];
    }

    /** The word "cat" drawn black on white, as a photo of it. */
    private static void drawCat(File photo) throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString("cat", 100, 140);
        g.dispose();
        ImageIO.write(image, "jpg", photo);
    }

    /** Picks a mode in the dialog that the screen's mode button opens. */
    private static void choose(LearningActivity camera, int mode) {
        camera.findViewById(R.id.learn_tv_mode).performClick();
        CourseWorld.pass(100);
        camera.getSupportFragmentManager().findFragmentByTag("SceneChooseDialog").getView().findViewById(mode).performClick();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
