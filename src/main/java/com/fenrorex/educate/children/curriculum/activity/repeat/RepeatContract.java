/*
 * Defines how the free-repeat screen and its presenter talk. Presenter adds nothing to IPresenter.
 * View2 lists the calls the presenter uses to set the mode, show an element, play audio, show a
 * score result and hand back class info.
 */
package com.fenrorex.educate.children.curriculum.activity.repeat;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

/**
 * 文件描述：自由跟读页
 */
public interface RepeatContract {

    interface Presenter extends IPresenter {

    }

    interface View2 extends IView {

        /**
         * 设置语句模式
         */
        void setSentenceMode(boolean isSentence);

        /**
         * 显示元素
         */
        void showElement(ClassInfoBean.BodyBean.ElementInfoBean element);

        /**
         * 播放音频
         */
        void playAudio(String filename);

        /**
         * 显示评测结果
         */
        void showResult(boolean passSign, int remainedTime);

        /**
         * 设置返回结果
         */
        void finishWithResult(ClassInfoBean.BodyBean result);
    }

}
