/*
 * Teacher selection roles: Presenter adds nothing to IPresenter, and View2 is told when a
 * TeacherEntity is selected, added or removed.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.entity.TeacherEntity;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface TeacherContract {
    interface Presenter extends IPresenter{
    }
    interface View2 extends IView{
        void onTeacherSelected(TeacherEntity entity);
        void onTeacherAdded(TeacherEntity entity);
        void onTeacherRemoved(TeacherEntity entity);
    }
}
