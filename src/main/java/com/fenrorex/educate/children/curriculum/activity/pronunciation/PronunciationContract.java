/*
 * Declares the calls the pronunciation presenter makes on its screen: show an element, play a
 * step's audio, show a scoring result and return the final class body.
 */
package com.fenrorex.educate.children.curriculum.activity.pronunciation;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface PronunciationContract {

    interface ViewContract extends IView {

        void showElement(ClassInfoBean.BodyBean.ElementInfoBean element);

        void playStage(String url,int step);

        void showResult(boolean passed, int remainingTries);

        void finishWithBody(ClassInfoBean.BodyBean body);

    }

    interface PresenterContract extends IPresenter {
    }
}
