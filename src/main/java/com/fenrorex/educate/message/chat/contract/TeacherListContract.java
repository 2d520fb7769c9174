/*
 * Teacher list roles, held in a class with two nested interfaces: an empty Presenter, and a View2
 * that shows or partially refreshes teachers and switches its own loading and empty states.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.entity.TeacherEntity;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public class TeacherListContract {
    public interface Presenter extends IPresenter{

    }
    public interface View2 extends IView{
        void showTeachers(List<TeacherEntity> entityList);
        void refreshTeachers(int remove, int add,List<TeacherEntity> entityList);
        void showLoading2();
        void hideLoading2();
        void showEmpty();
    }
}
