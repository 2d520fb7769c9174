/*
 * Loads a friend's user record for the chat settings screen. getFriendInfo shows the loading
 * state, asks ChatSettingModel for the record by key, and passes a successful result to the view.
 * Loading is hidden in onFinish. The model is created in the constructor and released in onDestroy
 * after the base cleanup.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;

import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.educate.message.chat.contract.IChatSettingContract;
import com.fenrorex.educate.message.chat.model.ChatSettingModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;

public class ChatSettingPresenter extends BasePresenter<IChatSettingContract.View> implements IChatSettingContract.Presenter {
    private ChatSettingModel chatSettingRepository;


    public ChatSettingPresenter(Context context, IChatSettingContract.View iFriendInfoView) {
        super(context, iFriendInfoView);
        this.chatSettingRepository=new ChatSettingModel();
    }

    @Override
    public void getFriendInfo(String key) {
        mView.showLoading();
        // The key goes to the model unchanged, and the record reaches the view only through
        // onSuccess.
        chatSettingRepository.queryFriendInfo(key, new BaseDataCallback<UserEntity>() {
            @Override
            public void onSuccess(UserEntity o) {
                onFriendInfoReceived(o);
            }

            private void onFriendInfoReceived(UserEntity userBean) {
                mView.getFriendInfoSuccess(userBean);
            }

            @Override
            public void onFinish() {
                // This is the only place in this callback that hides loading; onSuccess leaves it
                // to here.
                mView.hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatSettingRepository != null) {
            chatSettingRepository.onDestroy();
        }
    }
}
