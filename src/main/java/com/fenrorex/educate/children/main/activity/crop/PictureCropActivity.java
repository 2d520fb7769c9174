/*
 * Lets the user crop an image and save the result to a file. initData reads a source path and a
 * destination path from the launching intent and loads the source into the crop view, or closes at
 * once if either path is missing. The confirm button writes the cropped bitmap to the destination
 * path and returns RESULT_OK. Cancel closes without setting a result.
 */
package com.fenrorex.educate.children.main.activity.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenrorex.educate.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.ToastUtil;
import educate.dosmono.common.widget.crop.CropImageView;

/**
 * 图片剪切
 */
public class PictureCropActivity extends IMVPActivity<IPresenter> implements IView {
    private CropImageView cropImageView;
    private String sourcePath;
    /**
     * Destination file for the cropped bitmap. The returned result carries no intent data, so the
     * saved image is found only at this path.
     */
    private String dataPath;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.main_activity_picture_crop;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        cropImageView = findViewById(R.id.main_iv_crop);

        // 取消事件
        findViewById(R.id.main_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                killMyself();
            }
        });

        // 确定事件
        findViewById(R.id.main_btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = cropImageView.getCroppedImage();
                // Fails when there is no cropped bitmap or saveBitmap returns an empty or null
                // string. On failure the activity stays open, so the user can retry or cancel.
                if (bitmap == null || TextUtils.isEmpty(FileUtils2.saveBitmap(bitmap, dataPath))) {
                    ToastUtil.showResId(mContext, R.string.text_crop_fail);
                } else {
                    LogUtils.i("PictureCropActivity crop success:" + dataPath);
                    setResult(RESULT_OK);
                    killMyself();
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent != null) {
            sourcePath = intent.getStringExtra("params_source");
            dataPath = intent.getStringExtra("params_data");
            // Both extras must be non-empty. If either is null or empty, this falls through to the
            // error log and closes.
            if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(dataPath)) {
                // 加载图片
                ImageLoaderUtil.displayBaseImage(mContext, sourcePath, cropImageView);
                return;
            }
        }

        // Reached when the intent is null or either extra is missing.
        LogUtils.e("PictureCropActivity params_source:" + sourcePath + "\nparams_data:" + dataPath);
        killMyself();
    }
}
