/*
 * Runs a pick-and-transfer flow with no screen of its own: on creation it opens the system album.
 * The chosen image goes to a crop step when the learning type is 1 and to the paint screen
 * otherwise, and both write into the output folder named in the intent. Request codes chain the
 * steps: 1010 for picking, 1011 for cropping and 1012 for painting. A cancelled pick, an image
 * path that cannot be resolved, or the end of either child step closes the activity, and RESULT_OK
 * goes back to the caller only when the child step succeeded.
 */
package com.fenrorex.educate.children.learning.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.fenrorex.educate.children.learning.R;
import com.fenrorex.educate.children.learning.activity.paint.PaintPhotoActivity;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.PhotoUtil;
import educate.dosmono.common.util.ImageUtils2;

import java.io.File;

/**
 * 相册转移页
 */
public class AlbumTransferActivity extends IMVPActivity<IPresenter> implements IView {

    private int     learnType;
    private String  outPath;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.learn_activity_album_transfer;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        Intent intent = getIntent();
        if (intent != null) {
            learnType = intent.getIntExtra("learn_type", 1);
            outPath = intent.getStringExtra("out_path");

            // The album opens as soon as the extras are read; learnType and outPath have to be set
            // first because the result handler relies on them.
            pickPhoto();
        } else {
            killMyself();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void pickPhoto() {
        PhotoUtil.openAlbum(this, 1010);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1010: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // The returned content URI is turned into a file path; an empty path means the
                    // image cannot be used, so the flow stops there.
                    String path = ImageUtils2.getPathFromUri(this, uri);
                    if (TextUtils.isEmpty(path)) {
                        killMyself();
                    } else {
                        new File(outPath).mkdirs();
                        if (learnType == 1) {
                            cropPhoto(path);
                        } else {
                            openPaintPhoto(path);
                        }
                    }
                } else {
                    killMyself();
                }
                break;
            }
            case 1011:
            case 1012: {
                if (resultCode == Activity.RESULT_OK) {
                    // The OK is passed on so the original caller learns that a new image was
                    // written to the output folder.
                    setResult(Activity.RESULT_OK);
                }
                killMyself();
                break;
            }
        }
    }

    private void cropPhoto(String sourcePath) {
        PhotoUtil.startCrop(this, sourcePath, outPath, 1011);
    }

    private void openPaintPhoto(String photoPath) {
        PaintPhotoActivity.start(mContext, photoPath, outPath, 1012);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) closes the screen; repeats from a held
        // key fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            killMyself();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
