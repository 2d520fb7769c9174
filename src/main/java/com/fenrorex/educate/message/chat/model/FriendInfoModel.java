/*
 * Fetches a friend's profile from EducationApi. When a local UserEntity exists, the returned
 * fields are copied into it and saved. The body then goes to the callback, followed by onFinish.
 * The returned Disposable comes from the api call, and onDestroy delegates to the api.
 */
package com.fenrorex.educate.message.chat.model;

import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.educate.message.chat.contract.IFriendInfoContract;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.UserBean;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;

public class FriendInfoModel implements IFriendInfoContract.Model {

    private EducationApi api = new EducationApi();

    @Override
    public Disposable queryFriendInfo(String friendId, BaseDataCallback<UserBean.BodyBean> callback) {
        return api.queryUserInfo(friendId, new RequestCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) throws JSONException {
                handleUserInfo(userBean);
            }

            public void handleUserInfo(UserBean userBean) {
                UserEntity userEntity = UserDb.findUser(friendId);
                // The relationship defaults to "5" and is replaced by the stored entity's
                // relationship when a local record is found.
                userBean.getBody().setRelationship("5");
                if(userEntity != null) {
                    userEntity.setAdr(userBean.getBody().getAdr());
                    userEntity.setAvatar(userBean.getBody().getAvatar());
                    userEntity.setIntro(userBean.getBody().getIntro());
                    userEntity.setNickname(userBean.getBody().getNickname());
                    userEntity.setBirthdate(userBean.getBody().getBirthdate());
                    // Sex is stored as text, converted by concatenation.
                    userEntity.setSex(userBean.getBody().getSex() + "");
                    userBean.getBody().setRelationship(userEntity.getRelationship());
                    UserDb.saveUser(userEntity);
                }
                // Called after the local save, so the callback sees the merged relationship.
                callback.onSuccess(userBean.getBody());
                callback.onFinish();
            }

            @Override
            public void onFailed(String code) {
                // After the parent handler runs, the callback gets only onFinish, never a failure
                // call. The int overload below behaves the same way.
                super.onFailed(code);
                callback.onFinish();
            }

            @Override
            public void onFailed(int errorCode) {
                super.onFailed(errorCode);
                callback.onFinish();
            }
        });
    }

    @Override
    public void onDestroy() {
        api.onDestroy();
    }
}
