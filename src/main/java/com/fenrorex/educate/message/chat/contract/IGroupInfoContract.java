/*
 * Group-details roles: the presenter loads a group, its friend list and the caller's name in the
 * group, and can add members or join the chat. The model fetches a GroupBean and applies
 * membership changes through Boolean callbacks.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.model.GroupBean;

import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * <p> 类名 : IGroupInfoContract.java </p>
 * <p> 备注 : 我的群组详情 MVP 类 </p>
 */
public interface IGroupInfoContract {
    interface View extends IView{
        void getGroupInfoSuccess(GroupBean groupBean);
        void setBottomBar(int type);
        void dealFriendsSuccess(List<GroupBean.MemberfriendsBean> memberList);
        void onGetMyGroupName(String groupName, boolean isChiefAdmin);
    }
    interface Model extends IModel{
        void queryGroupInfo(String groupId, BaseDataCallback<GroupBean> callback);
        /**
         * UserEntity here comes from educate.fenrorex.common.entity, not the asmack entity used in
         * other contracts.
         */
        void applyGroup(String user,UserEntity entity, GroupBean groupBean,BaseDataCallback<Boolean> callback);
    }
    interface Presenter{
        void getGroupInfo(String token);
        void getFriends();
        /**
         * Takes only the user string, while Model.applyGroup also needs a UserEntity and a
         * GroupBean, such as the one delivered by getGroupInfoSuccess.
         */
        void applyGroup(String users);
        void getMyGroupName(String groupId);
        void joinGroupChat();
    }
}
