/*
 * Declares the contract between the filling screen and its presenter. The view shows an element,
 * plays audio, returns the result and shows the guide; the presenter adds nothing beyond
 * IPresenter.
 */
package com.fenrorex.educate.children.curriculum.activity.finlling;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface CityContract {
  interface CityView extends IView {
    /**
     * 显示当前的数据.
     */
    void showElement(ClassInfoBean.BodyBean.ElementInfoBean elementInfo);

    /**
     * 播放回答音频.
     */
    void playSound(String url);

    /**
     * 练习完成，返回结果.
     */
    void showResult(ClassInfoBean.BodyBean bodyBean);

    /**
     * 显示练习引导.
     */
    void showGuide();
  }

  interface Presenter extends IPresenter {
  }
}
