package com.fenrorex.educate.children;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.educate.AppRunner;
import com.fenrorex.educate.server.EducationServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import educate.dosmono.common.data.UserDbHelper;
import educate.dosmono.common.util.PreferenceUtil;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.entity.helper.CourseHelper;

/**
 * What the course tests share: the stand-ins as the start runs them, a signed-in child with a
 * course on the education server stand-in, screens opened as the app opens them, and the main looper run until a condition holds
 * (the app's requests go to the loopback server on other threads).
 */
public final class CourseWorld {

    public final EducationServer server;
    public final JSONObject user;
    public final Context context = RuntimeEnvironment.getApplication();

    /** A child learning course type 1 of the class language, at the given lesson. */
    public CourseWorld(int language, String lesson) throws Exception {
        AppRunner.startStandIns();
        server = EducationServer.start();
        user = server.state().addUser("1380000" + (int) (Math.random() * 9000 + 1000), "secret");
        user.put("classLanguage", language);
        user.put("classType", 1);
        user.put("volume", "V" + language + "-1-1");
        user.put("classtid", lesson);
        PreferenceUtil.putValueInScope(context, "user_mono_id", user.getString("monoid"), false);
        // the signed-in child, as logging in stores him
        UserEntity child = new UserEntity();
        child.setMonoId(user.getString("monoid"));
        UserDbHelper.saveUser(child);
        CourseHelper.saveClassInfo(context, language, 1, "V" + language + "-1-1", lesson);
        // every sound the screens play takes half a second
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    public void close() {
        EducationServer.stop();
    }

    /** Opens the activity an intent names, or the one whose filter answers it. */
    public static Activity open(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolved == null) throw new AssertionError("no activity answers " + intent);
            name = resolved.activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 60 s (a busy machine). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper's clock on by the given time. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** The next screen an activity started, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Writes one second of silence (16 kHz mono wav) into the file: what a child who says nothing records. */
    public static File silence(File wav) throws IOException {
        int bytes = 32000;
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            le(out, 36 + bytes, 4);
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            le(out, 16, 4);
            le(out, 1, 2);
            le(out, 1, 2);
            le(out, 16000, 4);
            le(out, 32000, 4);
            le(out, 2, 2);
            le(out, 16, 2);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            le(out, bytes, 4);
            out.write(new byte[bytes]);
        }
        return wav;
    }

    private static void le(FileOutputStream out, int v, int n) throws IOException {
        for (int i = 0; i < n; i++) out.write(v >>> (8 * i));
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
