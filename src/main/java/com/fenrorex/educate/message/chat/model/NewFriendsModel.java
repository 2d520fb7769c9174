/*
 * Handles friend requests: it pages through add-friend notices, sends a new request, and accepts
 * an incoming one. Accepting calls the server first and branches on the returned code. Only on the
 * success code does it update the stored notice and the user's relationship, send a pass notice
 * built from the original request, and send a greeting text. The query and accept subscriptions
 * are kept in two fields so onDestroy can dispose both.
 */
package com.fenrorex.educate.message.chat.model;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.data.NotiListDb;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.BaseBean;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.AddFriendMessageBean;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.educate.message.chat.contract.INewFriendsContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.IMManager;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * 新朋友
 */

public class NewFriendsModel implements INewFriendsContract.Model {

    /**
     * Subscription of the last page query.
     */
    private Disposable newFriendsDisposable;
    /**
     * Subscription of the last accept call.
     */
    private Disposable addFriendDisposable;

    @SuppressLint("CheckResult")
    @Override
    public void queryNewFriends(final int page, final int pageSize, BaseDataCallback<List<UserEntity>> callback) {
        newFriendsDisposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<List<UserEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<UserEntity>> e) {
                // page and pageSize go straight to NotiListDb, which decides how they map to rows.
                e.onNext(NotiListDb.getAddFriendPage(page, pageSize));
            }
        });
    }

    @Override
    public void sendAddFriendMessage(String monoId, AddFriendMessageBean addFriendMessageBean, boolean isInit) {
    }

    /**
     * Sends at once on the calling thread with no callback and writes nothing locally.
     */
    public void sendAddFriendRequest(String monoId, String remark, String leaveMessage) {
        AddFriendMessageBean addFriendMessageBean = new AddFriendMessageBean(remark, leaveMessage);

        //发送一条请求
        IMProtocal imProtocal = MessageFactory.createProtocal(monoId, ImQueryCode.INITADDFRIEND, addFriendMessageBean);
        IMManager.getInstance().sendMessage(ImType.TYPE_CHAT, imProtocal, null);
    }

    public void passAddFriend(final String monoId, final String friendId, BaseDataCallback<Boolean> callback) {
        addFriendDisposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                //通过加好友请求
                BaseBean baseBean = IMClient.educateAddOrDelFriend(monoId, friendId);
                if (null != baseBean) {
                    // 8000 leads to the update-and-notify path; 9000 and a null reply both end in
                    // the "设置失败" error, and 9001 ends in the "已经是好友" error.
                    if (baseBean.getCode() == 8000) {
                        //查询类型为好友添加请求
                        NotiListEntity entity =
                                NotiListDb.findNotice(friendId, new String[]{ImQueryCode.INITADDFRIEND.getQuery()});
                        //修改通知状态
                        entity.setNotiState(2);
                        // The notice state is saved before the user record is changed.
                        NotiListDb.updateNotice(entity);
                        //保存好友并更新好友关系
                        UserEntity userEntity = UserDb.findUser(friendId);
                        // The found user's relationship is set to "3" and saved back through
                        // UserDb.
                        userEntity.setRelationship("3");
                        UserDb.saveUser(userEntity);

                        //发送已添加为好友通知
                        AddFriendMessageBean addFriendMessageBean = JSONObject.parseObject(entity.getContent(), AddFriendMessageBean.class);
                        // The original request content is reused as the payload, so the requester
                        // gets back the remark and message it sent.
                        IMProtocal imProtocal = MessageFactory.createProtocal(friendId, ImQueryCode.PASSADDFRIEND, addFriendMessageBean);
                        IMManager.getInstance().sendMessage(ImType.TYPE_CHAT, imProtocal, null);

                        //发送消息
                        TextMessageBean textMessageBean = new TextMessageBean();
                        // Then a fixed greeting goes out as an ordinary text message, so the
                        // conversation opens with a visible message.
                        textMessageBean.setSourceDate("我已同意添加你为好友，开始和我聊天吧!");
                        IMProtocal textProtocal = MessageFactory.createProtocal(friendId, ImQueryCode.CHAT_TEXT, textMessageBean);
                        IMManager.getInstance().sendMessage(ImType.TYPE_CHAT, textProtocal, null);
                        e.onNext(true);
                    } else if (baseBean.getCode() == 9000) {
                        e.onError(new Exception("设置失败"));
                    } else if (baseBean.getCode() == 9001) {
                        e.onError(new Exception("已经是好友"));
                    }
                } else {
                    e.onError(new Exception("设置失败"));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Each field is checked on its own, so one missing subscription does not stop the other
        // from being disposed.
        if (newFriendsDisposable != null && !newFriendsDisposable.isDisposed()) {
            newFriendsDisposable.dispose();
        }

        if (addFriendDisposable != null && !addFriendDisposable.isDisposed()) {
            addFriendDisposable.dispose();
        }

    }
}
