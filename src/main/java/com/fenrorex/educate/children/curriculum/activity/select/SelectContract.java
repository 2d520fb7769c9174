/*
 * Declares the screen methods the select presenter drives: enlarging text, showing an element,
 * playing its audio and handing back a result. The presenter interface adds nothing to IPresenter.
 */
package com.fenrorex.educate.children.curriculum.activity.select;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface SelectContract {

    interface SelectPresenter extends IPresenter { }

    interface SelectView extends IView {

        void enlargeText();

        void showElement(ClassInfoBean.BodyBean.ElementInfoBean elementInfoBean);

        void playAudio(String url);

        void finishWithResult(ClassInfoBean.BodyBean body);
    }
}
