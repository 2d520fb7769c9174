/*
 * The contract between the identify screen and its presenter: the view shows elements, plays audio
 * and returns the result. The presenter reacts to finished audio, replay taps and picture choices.
 */
package com.fenrorex.educate.children.curriculum.activity.identify;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface IdentifyContract {

    interface View extends IView {

        //显示单词
        void showData(ClassInfoBean.BodyBean.ElementInfoBean bean);

        //播放音频
        void playAudio(String path);

        //显示两张选择图片
        void showChoice(ClassInfoBean.BodyBean.ElementInfoBean bean);

        //句子模块
        void showSentence(boolean isSentence);

        //返回
        void setOk(ClassInfoBean.BodyBean bodyBean);
    }

    interface Presenter extends IPresenter {

        //播放下一个音，index自增
        void nextAudio();

        /**
         * Replays the current element's audio when the choice text is tapped.
         */
        void clickAudio();

        // true 为正确， false则为错误
        void chooseItem(boolean isRight);

    }
}
