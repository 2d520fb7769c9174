/*
 * Loads a photo into the paint view, lets the user confirm, then saves the view's cropped bitmap
 * to a caller-given path and returns RESULT_OK. A caller opens it through start with a source
 * photo path and an output path. setupActivityComponent reads both extras, loads the photo and
 * shows a hint. Confirm hands the bitmap and the output path to the presenter, which calls
 * onPaintSaved back only after a path is returned.
 */
package com.fenrorex.educate.children.learning.activity.paint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.fenrorex.educate.children.learning.R;
import com.fenrorex.educate.children.learning.weight.PaintPhotoView;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.util.DimenUtils;

public class PaintPhotoActivity extends IMVPActivity<PaintPhotoPresenter> implements
        View.OnClickListener, PaintPhotoContract.View2 {

    private PaintPhotoView paintView;
    /**
     * Destination file for the saved bitmap, read from the "out_path" extra at setup and passed to
     * the presenter on confirm.
     */
    private String outPath;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.learn_activity_paint_photo;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new PaintPhotoPresenter(mContext, this);
        paintView = findViewById(R.id.learn_paintView);
        findViewById(R.id.learn_paint_back).setOnClickListener(this);
        findViewById(R.id.learn_paint_sure).setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            String photoPath = intent.getStringExtra("photo_path");
            outPath = intent.getStringExtra("out_path");
            // Both paths are required; if either is missing or empty the screen closes at once
            // without setting RESULT_OK.
            if (TextUtils.isEmpty(photoPath) || TextUtils.isEmpty(outPath)) {
                killMyself();
            } else {
                paintView.setBitmap(photoPath);
                showPaintHint();
            }
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void showPaintHint() {
        Toast toast = Toast.makeText(this, R.string.learn_learning_paint_hint, Toast.LENGTH_SHORT);
        // The hint sits 120dp above the bottom edge, converted to pixels for the screen density.
        toast.setGravity(Gravity.BOTTOM, 0, DimenUtils.dp2px(this, 120.0F));
        toast.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.learn_paint_back) {
            killMyself();
        } else if (v.getId() == R.id.learn_paint_sure) {
            // getCroppedBitmap may return null; the presenter reports that as a failure instead of
            // saving.
            mPresenter.savePaint(paintView.getCroppedBitmap(), outPath);
        }
    }

    @Override
    public void onPaintSaved() {
        // The result is set before killMyself so it is in place when the screen closes.
        setResult(Activity.RESULT_OK);
        killMyself();
    }

    /**
     * context is cast to Activity, so this must be called with an Activity or the cast throws;
     * requestCode comes back in the caller's onActivityResult.
     */
    public static void start(Context context, String photoPath, String outPath, int requestCode) {
        Intent intent = new Intent(context, PaintPhotoActivity.class);
        intent.putExtra("photo_path", photoPath);
        intent.putExtra("out_path", outPath);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
