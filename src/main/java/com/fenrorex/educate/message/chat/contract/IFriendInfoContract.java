/*
 * User-info roles: the presenter requests a user by id, and the model delivers a UserBean.BodyBean
 * through a callback for the view to show.
 */
package com.fenrorex.educate.message.chat.contract;

import educate.fenrorex.common.bean.UserBean;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import io.reactivex.disposables.Disposable;

public interface IFriendInfoContract {
    interface View extends IView{
        /**
         * This UserBean is the educate.fenrorex.common.bean type, not the asmack model used in
         * other contracts.
         */
        void getUserInfoSuccess(UserBean.BodyBean userBean);
    }
    interface Presenter{
        void getUserInfo(String userId);
    }
    interface Model extends IModel{
        /**
         * Returns a Disposable, so the caller can cancel the pending query by disposing it.
         */
        Disposable queryFriendInfo(String userId, BaseDataCallback<UserBean.BodyBean> callBack);
    }
}
