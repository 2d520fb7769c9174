/*
 * Loads another user's profile by monoid for the friend info screen. getUserInfo shows loading and
 * registers the request's disposable with the base presenter through addDisposable. Loading is
 * hidden in onFinish. A null body or a failed request both show a message and close the screen
 * through killMyself, so the screen stays open only with a profile to show.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fenrorex.educate.message.chat.contract.IFriendInfoContract;
import com.fenrorex.educate.message.chat.model.FriendInfoModel;

import educate.fenrorex.common.bean.UserBean;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;

public class FriendInfoPresenter extends BasePresenter<IFriendInfoContract.View> implements IFriendInfoContract.Presenter {
    private FriendInfoModel friendInfoRepository;


    public FriendInfoPresenter(Context context, IFriendInfoContract.View iFriendInfoView) {
        super(context, iFriendInfoView);
        this.friendInfoRepository = new FriendInfoModel();
    }

    @SuppressLint("CheckResult")
    @Override
    public void getUserInfo(String monoid) {
        mView.showLoading();

        addDisposable(friendInfoRepository.queryFriendInfo(monoid, new BaseDataCallback<UserBean.BodyBean>() {
            @Override
            public void onSuccess(UserBean.BodyBean o) {
                onUserInfoLoaded(o);
            }

            private void onUserInfoLoaded(UserBean.BodyBean userBean) {
                // A success with no body is treated like a failure: an error message is shown and
                // the screen is closed.
                if (userBean != null) {
                    mView.getUserInfoSuccess(userBean);
                } else {
                    mView.showMessage("获取好友信息失败");
                    mView.killMyself();
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                // Runs after the base failure handling, so that handling happens before the screen
                // closes.
                mView.killMyself();
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        }));
    }

}
