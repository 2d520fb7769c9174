/*
 * Defines the hearing quiz contract: the view shows an element's pictures, plays audio by URL and
 * hands back class info, while the presenter adds nothing beyond IPresenter.
 */
package com.fenrorex.educate.children.curriculum.activity.hearing;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface HearingContract {
    interface HearingViewContract extends IView {
        void showElements(ClassInfoBean.BodyBean.ElementInfoBean info);

        void playAudio(String voiceUrl);

        void finishWithClassInfo(ClassInfoBean.BodyBean info);
    }

    interface HearingPresenterContract extends IPresenter {

    }
}
