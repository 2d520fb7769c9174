/*
 * Declares the album screen's MVP pair: the view shows a list of photo paths and is told when a
 * transfer succeeds.
 */
package com.fenrorex.educate.children.learning.activity.album;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface AlbumContract {

    interface AlbumPresenter extends IPresenter {
    }

    interface AlbumView extends IView {
        void showPhotos(List<String> list);
        void onTransferred();
    }
}
