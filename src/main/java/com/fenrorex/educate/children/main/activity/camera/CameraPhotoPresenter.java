/*
 * Keeps the album and crop options read from the launch Intent and drives the album picker and the
 * crop screen for the camera view. Request code 0 is the album picker and 1 is the crop screen.
 * onActivityResult sends a picked photo either to cropping or straight to the view, and a finished
 * crop returns the fixed crop path.
 */
package com.fenrorex.educate.children.main.activity.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import educate.dosmono.common.constant.StoragePaths;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.FileUtils2;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

public class CameraPhotoPresenter extends BasePresenter<CameraPhotoContract.PhotoView>
        implements CameraPhotoContract.PhotoPresenter {

    private boolean hasAlbum;
    private boolean hasCrop;
    private String cropPath;

    public CameraPhotoPresenter(Context context, CameraPhotoContract.PhotoView view) {
        super(context, view);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        // Both options default to false when the extras are missing, and they are pushed to the
        // view at once.
        hasAlbum = intent.getBooleanExtra("params_has_album", false);
        hasCrop = intent.getBooleanExtra("params_has_crop", false);
        mView.setAlbumState(hasAlbum, hasCrop);
    }

    public void openAlbum() {
        // Opens a single-choice picker without its camera button, starting from an empty
        // selection, with request code 0.
        MultiImageSelector.create()
                .showCamera(false)
                .single()
                .origin(new ArrayList<String>())
                .start((Activity) mContext, 0);
    }

    /**
     * The crop output always uses the same name, head.jpg, in imageDir. If the file cannot be
     * created, nothing is launched.
     */
    public void startCrop(String filePath) {
        if (prepareCropPath()) {
            Intent intent = new Intent("com.fenrorex.educate.children.main.crop");
            intent.putExtra("params_source", filePath);
            intent.putExtra("params_data", cropPath);
            mView.launchActivityForResult(intent, 1);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        ArrayList<String> selectedPhoto = data.getStringArrayListExtra("select_result");
                        // Only the first selected path is used; a cancelled pick, missing data or
                        // an empty list does nothing.
                        if (selectedPhoto != null && !selectedPhoto.isEmpty()) {
                            if (hasCrop) {
                                startCrop(selectedPhoto.get(0));
                            } else {
                                if (mView != null) {
                                    mView.showResultPath(selectedPhoto.get(0));
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Returns the cropPath set by the last startCrop, not anything from the crop
                    // screen's Intent.
                    mView.showResultPath(cropPath);
                }
                break;
        }
    }

    private boolean prepareCropPath() {
        // Overwrites cropPath on every call, so case 1 always reports the path of the latest crop
        // request.
        cropPath = FileUtils2.createFile(StoragePaths.imageDir, "head.jpg");
        return cropPath != null;
    }


}
