/*
 * Contract between the entrance-exam screen and its presenter: the view shows the word grid, the
 * prompted word and the guide, plays word audio and sets the result.
 */
package com.fenrorex.educate.children.curriculum.activity.exam;

import com.fenrorex.educate.children.curriculum.bean.ClassExamBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface ExamContract {
    interface ExamView extends IView {
        void showWordList(List<ClassExamBean.BodyBean.WordsBean> mList);

        void showWord(ClassExamBean.BodyBean.WordsBean word);

        void showGuide();

        boolean isGuideShowing();

        void playWordAudio(ClassExamBean.BodyBean.WordsBean word);

        void finishWithResult();
    }

    /**
     * Adds nothing beyond IPresenter.
     */
    interface ExamPresenter extends IPresenter {

    }
}
