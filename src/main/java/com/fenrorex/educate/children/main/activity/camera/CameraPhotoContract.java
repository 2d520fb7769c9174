/*
 * Pairs the camera screen's view, which returns a path or sets album and crop options, with its
 * presenter.
 */
package com.fenrorex.educate.children.main.activity.camera;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface CameraPhotoContract {

    interface PhotoView extends IView {

        void showResultPath(String cropPath);

        void setAlbumState(boolean enabled, boolean hasCrop);

    }

    interface PhotoPresenter extends IPresenter {

    }

}
