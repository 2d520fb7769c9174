/*
 * Pairs the grading view, which displays a submitted grade's body and takes an enabled flag, with
 * a presenter type that adds no methods.
 */
package com.fenrorex.educate.message.chat;

import com.fenrorex.educate.message.chat.entity.GradeBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface GradeContract {
    interface GradeContractView extends IView {
        void showGradeResult(GradeBean.BodyBean grade);

        void setGradeEnabled(boolean tipsEnabled);
    }

    interface GradeContractPresenter extends IPresenter {

    }
}
