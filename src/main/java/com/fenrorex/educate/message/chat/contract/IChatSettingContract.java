package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.entity.UserEntity;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

/**
 * <p> 类名 : IChatSettingContract.java </p>
 * <p> 备注 : 聊天设置 MVP class </p>
 */
public interface IChatSettingContract {
    interface View extends IView{
        /**
         * UserEntity here is the com.fenrorex.asmack.entity type. IGroupInfoContract uses a
         * different UserEntity.
         */
        void getFriendInfoSuccess(UserEntity entity);
    }
    interface Presenter{
        void getFriendInfo(String userId);
    }
    interface Model extends IModel{
        /**
         * The answer comes only through the callback.
         */
        void queryFriendInfo(String userId, BaseDataCallback<UserEntity> callback);
    }
}
