/*
 * Shows a JCameraView, returns what it captures to the calling activity, and closes. A captured
 * still is saved to a file, and its path is returned under "url" with result code 1004. A recorded
 * video returns its path under "url" and the path of a saved first-frame image under "first", with
 * result code 1005. All of this happens in the listener set up in setupActivityComponent.
 */
package com.fenrorex.educate.message.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.fenrorex.educate.message.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.io.File;

public class VideoActivity extends IMVPActivity<IPresenter> implements IView {

    private JCameraView cameraView;

    @Override
    public int initContextView(final Bundle bundle) {
        return R.layout.activity_camera;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void initData(final Bundle bundle) {

    }

    @Override
    public void setupActivityComponent() {
        cameraView = findViewById(R.id.jcameraview);
        //设置视频保存路径
        cameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera");
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(final Bitmap bitmap) {
                Intent intent = new Intent();
                // The Bitmap is written to a file in the same "JCamera" directory name, so the
                // caller receives a path rather than the Bitmap itself.
                String url = FileUtil.saveBitmap("JCamera", bitmap);
                intent.putExtra("url", url);

                // setResult comes before finish, so the calling activity receives this intent and
                // code when it resumes.
                setResult(1004, intent);
                finish();
            }

            @Override
            public void recordSuccess(final String url, final Bitmap first) {
                Intent intent = new Intent();
                // For a recording, the library already supplies the video path, so only the first
                // frame needs saving.
                String url2 = FileUtil.saveBitmap("JCamera", first);

                intent.putExtra("first", url2);
                intent.putExtra("url", url);

                setResult(1005, intent);
                finish();
            }
        });
    }
}
