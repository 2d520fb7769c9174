/*
 * Contract between the photo paint screen and its presenter: the view is told once the painted
 * bitmap is saved.
 */
package com.fenrorex.educate.children.learning.activity.paint;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface PaintPhotoContract {

    interface View2 extends IView {

        void onPaintSaved();

    }

    interface Presenter extends IPresenter {

    }

}
