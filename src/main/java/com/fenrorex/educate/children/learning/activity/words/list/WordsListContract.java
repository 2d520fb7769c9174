/*
 * Contract for the word list screen: the presenter pushes the initial list with showWords, and
 * after each removal the removed position and remaining count with updateWords.
 */
package com.fenrorex.educate.children.learning.activity.words.list;

import com.fenrorex.educate.children.learning.bean.WordBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public class WordsListContract {

    public interface Presenter extends IPresenter {

    }

    public interface View2 extends IView {

        void showWords(List<WordBean.BodyBean> words);

        void updateWords(int pos, int size);
    }

}
