/*
 * Abstract base for MVP activities that gather a photo from camera, album or crop results and hand
 * the crop result to onPhotoReady, which subclasses override. Camera and album results only check
 * that a photo path exists and show an error message when it is empty. Album results are first
 * turned from a content Uri into a file path through the MediaStore DATA column. onStop dismisses
 * a visible photo dialog and drops its reference.
 */
package com.fenrorex.educate.children.me.activity.info;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.dialog.PhotoDialog;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;
import educate.dosmono.common.util.ImageUtils2;

@Deprecated
public abstract class PhotoMVPActivity<P extends IPresenter> extends IMVPActivity<P> implements PhotoDialog.OnPhotoChoiceListener {
    private PhotoDialog photoDialog;
    private String photoPath;
    /**
     * These three codes tell the result sources apart in onActivityResult, so they must stay
     * distinct.
     */
    private int cameraRequestCode = 0x99;
    private int albumRequestCode = 0x98;
    private int cropRequestCode = 0x97;

    protected void onPhotoReady(String photoPath) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cameraRequestCode) {
            if (resultCode == RESULT_OK) {
                showPathError(photoPath);
            }
        } else if (requestCode == albumRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                // If the cursor is null or empty, photoPath keeps its earlier value;
                // getColumnIndexOrThrow throws if the DATA column is absent.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                if (cursor != null) {
                    cursor.close();
                }
                showPathError(photoPath);
            }
        } else if (requestCode == cropRequestCode) {
            if (resultCode == RESULT_OK) {
                // Only the crop result reaches onPhotoReady, after compressIfLarge has run on the
                // stored path.
                onPhotoReady(ImageUtils2.compressIfLarge(mContext, photoPath));
            }
        }
    }

    /**
     * Shows the error message only when the path is null or empty; a non-empty path is left for
     * the caller to use.
     */
    private void showPathError(String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            showMessage(R.string.me_photo_error);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (photoDialog != null) {
            if (!photoDialog.isHidden())
                photoDialog.dismiss();
            photoDialog = null;
        }
    }
}
