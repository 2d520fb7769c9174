/*
 * Backs the album grid screen. It reads the learning type and output folder from the launch
 * intent, then lists photos under the learning directory for the view. A chosen photo goes to a
 * crop screen when the type is 1 and to the paint screen for any other type, and both write into
 * the output folder. When either child screen returns, the view is closed, and on success it is
 * first told the transfer happened.
 */
package com.fenrorex.educate.children.learning.activity.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.learning.activity.paint.PaintPhotoActivity;

import educate.dosmono.common.constant.StoragePaths;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.FileUtils2;

import java.io.File;
import java.util.List;

/**
 * 相册表现
 */
public class AlbumPresenterImpl extends BasePresenter<AlbumContract.AlbumView> implements AlbumContract.AlbumPresenter {

    /**
     * Copied from the "learn_type" extra, and 1 when that extra is absent; 1 selects cropping and
     * every other value selects painting.
     */
    private int    learnType;
    private String outPath;

    public AlbumPresenterImpl(Context context, AlbumContract.AlbumView view) {
        super(context, view);
    }


    @Override
    public void initData(Intent data) {
        super.initData(data);

        if (data != null) {
            learnType = data.getIntExtra("learn_type", 1);
            outPath = data.getStringExtra("out_path");

            loadAlbumPhotos();
        } else {
            mView.killMyself();
        }
    }

    private void loadAlbumPhotos() {
        List<String> list = FileUtils2.listFilesRecursive(StoragePaths.learnDir);
        // An empty list skips showPhotos, which leaves the adapter's empty view on screen.
        if (!list.isEmpty()) {
            mView.showPhotos(list);
        }
    }

    public void onPhotoSelected(String sourcePath) {
        if (!TextUtils.isEmpty(sourcePath)) {
            // The output folder is created before either child screen is launched, so that screen
            // has a place to write.
            new File(outPath).mkdirs();
            if (learnType == 1) {
                cropPhoto(sourcePath);
            } else {
                openPaintPhoto(sourcePath);
            }
        }
    }

    private void cropPhoto(String sourcePath) {
        Intent intent = new Intent("com.fenrorex.educate.children.main.crop");
        intent.putExtra("params_source", sourcePath);
        intent.putExtra("params_data", outPath);
        mView.launchActivityForResult(intent, 1011);
    }

    private void openPaintPhoto(String photoPath) {
        PaintPhotoActivity.start(mContext, photoPath, outPath, 1012);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1011:
            // Either child screen finishing closes this screen whatever its result; only RESULT_OK
            // reports the transfer first.
            case 1012: {
                if (resultCode == Activity.RESULT_OK) {
                    mView.onTransferred();
                }
                mView.killMyself();
                break;
            }
        }
    }
}
