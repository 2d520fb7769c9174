/*
 * Signs a user in locally, then steps through the profile's avatar flow: profile, photo dialog,
 * camera, crop. Each screen is built by hand from the intent its opener recorded. Results go back
 * by hand in reverse order: crop to camera, then camera to profile. The test then checks that the
 * server account gained an avatar path and that the file served there is a JPEG. A fresh education
 * server is started for each test and stopped after it, and the server's account record is shared
 * between setup and the final checks.
 */
package com.fenrorex.educate.children.main;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.educate.AppRunner;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.main.activity.camera.CameraPhotoActivity;
import com.fenrorex.educate.children.main.activity.crop.PictureCropActivity;
import com.fenrorex.educate.children.me.activity.info.UserInfoActivity;
import com.fenrorex.educate.children.me.activity.me.MeActivity;
import com.fenrorex.educate.server.EducationServer;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.data.UserDbHelper;
import educate.dosmono.common.util.PreferenceUtil;
import educate.dosmono.common.widget.crop.CropImageView;
import educate.fenrorex.common.entity.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Taking a photo for the avatar as the profile screen opens the camera (its action): the camera
 * screen takes the picture, hands it to the crop screen, and returns the cropped picture's path,
 * which the profile uploads to the education server stand-in as the new avatar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class, shadows = ShadowJpegCamera.class)
public class CameraPhotoTest {

    private EducationServer server;
    /**
     * This is the server's own JSON record for the account; the test later polls its "avatar"
     * field for the upload.
     */
    private JSONObject account;

    @Before
    public void signIn() throws Exception {
        // Runs before the server is started for this test.
        AppRunner.startStandIns();
        server = EducationServer.start();
        account = server.state().addUser("13600000001", "abc12345");
        account.put("nickname", "Kid");
        Context context = RuntimeEnvironment.getApplication();
        // The local user row copies the server record's monoid and create time, so the local
        // profile and the server account describe the same user.
        UserEntity user = new UserEntity();
        user.setMonoId(account.getString("monoid"));
        user.setNickName("Kid");
        user.setAccount("13600000001");
        user.setCreateDate(account.getString("createtime"));
        UserDbHelper.saveUser(user);
        // Storing the monoid under "user_mono_id" marks this saved user as the one who is signed
        // in.
        PreferenceUtil.putValueInScope(context, "user_mono_id", user.getMonoId(), false);
        // Camera and storage permissions are granted to the application before any screen is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        EducationServer.stop();
    }

    /** The screen the last one opened for a result. */
    private static ShadowActivity.IntentForResult opened(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        ShadowActivity.IntentForResult open = shadowOf(from).getNextStartedActivityForResult();
        // Actions are compared here rather than components, because the camera and crop screens
        // are started by action and resolved later.
        assertEquals(next[0].getAction(), open.intent.getAction());
        return open;
    }

    private static void returnResult(Activity from, Activity to, ShadowActivity.IntentForResult open) {
        // The sending screen must have finished before its result code and intent are handed to
        // the opener.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(open.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void photoForTheAvatarIsCroppedAndUploaded() throws Exception {
        MeActivity me = Robolectric.buildActivity(MeActivity.class,
                resolve(new Intent("com.fenrorex.educate.children.me"))).setup().get();
        me.findViewById(R.id.me_ll_info).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, opened(me).intent).setup().get();
        info.findViewById(R.id.user_rl_head).performClick();
        // The photo dialog is added as a fragment after the click, so the test polls the fragment
        // manager for its tag.
        await(() -> info.getSupportFragmentManager().findFragmentByTag("PhotoDialog") != null);
        android.support.v4.app.Fragment dialog = info.getSupportFragmentManager().findFragmentByTag("PhotoDialog");
        dialog.getView().findViewById(R.id.dialog_tv_camera).performClick();

        ShadowActivity.IntentForResult toCamera = opened(info);
        CameraPhotoActivity camera = Robolectric.buildActivity(CameraPhotoActivity.class,
                resolve(toCamera.intent)).setup().get();
        // The shutter click starts the capture; the crop screen opens later from another thread.
        camera.findViewById(R.id.main_iv_take).performClick();

        // the picture is saved off the main thread, then goes on to the crop screen by its action
        ShadowActivity.IntentForResult toCrop = opened(camera);
        assertEquals("com.fenrorex.educate.children.main.crop", toCrop.intent.getAction());
        // A non-empty file at "params_source" shows that the picture was written before the crop
        // screen opened.
        assertTrue(new File(toCrop.intent.getStringExtra("params_source")).length() > 0);
        PictureCropActivity crop = Robolectric.buildActivity(PictureCropActivity.class,
                resolve(toCrop.intent)).setup().get();
        CropImageView picture = crop.findViewById(R.id.main_iv_crop);
        // The picture loads into the crop view asynchronously, so confirming before a drawable is
        // present would crop nothing.
        await(() -> picture.getDrawable() != null);
        crop.findViewById(R.id.main_btn_sure).performClick();
        // The crop result goes to the camera screen, which is then expected to finish with its own
        // result.
        returnResult(crop, camera, toCrop);

        // the camera screen hands back the cropped picture's path
        assertTrue(camera.isFinishing());
        String path = shadowOf(camera).getResultIntent().getStringExtra("result_path");
        // The returned path equals the "params_data" the camera gave the crop screen, so the crop
        // wrote to the path the camera chose.
        assertEquals(toCrop.intent.getStringExtra("params_data"), path);
        assertTrue(new File(path).length() > 0);
        // Handing the camera's result to the info screen is what starts the upload to the server.
        returnResult(camera, info, toCamera);

        // The server sets "avatar" on the account only after the upload, so the test polls for it.
        await(() -> account.getString("avatar") != null);
        String avatar = account.getString("avatar");
        assertNotNull(avatar);
        // The avatar value is a path relative to the server's base URL, and that URL must serve
        // the uploaded file.
        try (InputStream in = new URL(server.getBaseUrl() + avatar).openStream()) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            // The first two bytes, 0xFF and 0xD8, are the JPEG start-of-image marker.
            assertEquals((byte) 0xFF, head[0]);
            assertEquals((byte) 0xD8, head[1]);
        }
    }
}
