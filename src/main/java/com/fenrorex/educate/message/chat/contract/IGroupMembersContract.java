/*
 * Member-list roles: the presenter turns a GroupBean into the view's member list, and it removes a
 * member or transfers the group to one. The model reports each of these actions through a Boolean
 * callback.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.model.GroupBean;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * <p> 类名 : IGroupMembersContract.java </p>
 * <p> 备注 : 群成员 MVP 类 </p>
 */
public interface IGroupMembersContract {
    interface View extends IView{
        void showMembers(List<GroupBean.MemberfriendsBean> members);
    }
    interface Model extends IModel{
        void deleteGroupMember(String token, GroupBean.MemberfriendsBean entity, BaseDataCallback<Boolean> callBack);
        void transferGroup(String token, GroupBean.MemberfriendsBean entity, BaseDataCallback<Boolean> callBack);
    }
    interface Presenter{
        /**
         * Takes an already-loaded GroupBean rather than an id, so this contract declares no fetch
         * of group data.
         */
        void showMembers(GroupBean entity);
        void deleteGroupMember(String token, GroupBean.MemberfriendsBean entity);
        void transferGroup(String token, GroupBean.MemberfriendsBean entity);

    }
}
