/*
 * Roles for removal actions: the presenter deletes a friend, dissolves a group or leaves one, each
 * keyed by the acting user id. The model performs each through a Boolean callback, and the view
 * declares nothing of its own.
 */
package com.fenrorex.educate.message.chat.contract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import io.reactivex.disposables.Disposable;

/**
 * <p> 类名 : IMoreOperateContract.java </p>
 * <p> 备注 : 更多操作 Contract </p>
 */
public interface IMoreOperateContract {
    interface View extends IView{

    }
    interface Presenter{
        void deleteFriend(String userId,String friendId);
        void dissolveGroup(String userId,String groupID);
        void memberOutGroup(String userId, String groupId);
    }
    interface Model extends IModel{
        /**
         * Each model call returns a Disposable, so the caller can cancel the pending request.
         */
        Disposable delFriend(String userId,String friendId,BaseDataCallback<Boolean> callback);
        Disposable dissolveGroup(String userId,String groupID,BaseDataCallback<Boolean> callback);
        Disposable memberOutGroup(String userId, String groupId, BaseDataCallback<Boolean> callback);
    }
}
