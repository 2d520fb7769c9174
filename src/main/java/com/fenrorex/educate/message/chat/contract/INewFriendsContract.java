/*
 * New-friend request roles: the presenter loads requests and accepts one with group and nick
 * names. The model queries a page of UserEntity through a callback and sends the add-friend
 * message. The view learns whether the last page is reached.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.msgbean.AddFriendMessageBean;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * <p> 类名 : INewFriendsContract.java </p>
 * <p> 备注 : 新的朋友 MVP 类 </p>
 */
public interface INewFriendsContract {
    interface View extends IView{
        void refresh(List<UserEntity> data, boolean isLastPage);
        void agreeAddFriend();

    }
    interface Model extends IModel{
        void queryNewFriends(int page, int pageNum, BaseDataCallback<List<UserEntity>> callback);
        /**
         * Has no callback, so this contract gives no result for the sent message.
         */
        void sendAddFriendMessage(String agreeUserId,AddFriendMessageBean addFriendMessageBean,boolean isAdd);
    }
    interface Presenter{
        /**
         * Takes no page number, so the presenter chooses the page and size it passes to
         * queryNewFriends.
         */
        void getNewFriends(boolean needProgress);
        void agreeAddFriend(String userId, UserEntity userEntity,String groupName,String nickName);
    }
}
