/*
 * Defines the two sides of the read screen's MVP pair: the presenter side adds nothing to
 * IPresenter, while the view side lists the callbacks ReadPresenter uses to drive ReadActivity.
 */
package com.fenrorex.educate.children.curriculum.activity.read;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface ReadContract {
  interface ReadPresenterContract extends IPresenter {

  }

  interface ReadViewContract extends IView {
    void showClassInfo(ClassInfoBean.BodyBean bean);

    void playAudio(String path);

    void highlightSentence(String content, int offset, int length);

    void showEvaluation(boolean isPass);

    void updateSelfButton(boolean isPlaying);
  }
}
