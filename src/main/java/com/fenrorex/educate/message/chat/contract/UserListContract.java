/*
 * User list roles: View2 can clear or show a UserBean list, and Model adds nothing to IModel.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.model.UserBean;

import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface UserListContract {
    interface View2 extends IView{
        void clearUsers();
        void showUsers(List<UserBean> usersList);
    }
    interface Model extends IModel{

    }
}
