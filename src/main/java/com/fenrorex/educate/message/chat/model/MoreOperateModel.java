/*
 * Runs menu actions on a contact or a group: deleting a friend, leaving a group, and dissolving a
 * group. Each method returns the subscription from RxUtils.subscribeWithCallback to its caller,
 * which owns its disposal; onDestroy does nothing here.
 */
package com.fenrorex.educate.message.chat.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.data.NotiListDb;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.OutMemberMessageBean;
import com.fenrorex.educate.message.chat.contract.IMoreOperateContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.IMManager;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * @des 更多操作Model
 */
public class MoreOperateModel implements IMoreOperateContract.Model {

    @SuppressLint("CheckResult")
    @Override
    public Disposable delFriend(final String monoId, final String friendMonoId, BaseDataCallback<Boolean> callback) {
        return RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e){
                //发消息，不用管结果，只删除本地数据
                IMProtocal imProtocal = MessageFactory.createProtocal(friendMonoId, ImQueryCode.UNSUBSCRIBE);
                // The local deletes below run whatever happens to this send, so the friend's user
                // row, session and notices disappear even if the message never arrives.
                IMManager.getInstance().sendMessage(ImType.TYPE_CHAT, imProtocal, null);
                //删除用户
                UserDb.deleteUser(friendMonoId);
                //删除会话
                ChatSessionHelper.deleteSession(friendMonoId);
                //删除好友通知
                NotiListDb.deleteNotices(friendMonoId);
                // Always true once the local deletes have run.
                e.onNext(true);
            }
        });
    }

    @Override
    public Disposable memberOutGroup(final String monoId, final String roomId, BaseDataCallback<Boolean> callback) {
        return RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e){
                // A non-empty reply string counts as success; null or an empty string counts as
                // failure.
                String result = IMClient.leaveGroup(roomId);
                if (!TextUtils.isEmpty(result)) {
                    // A member-out message naming the member and the room goes to the room as a
                    // group chat message only after leaving succeeds.
                    OutMemberMessageBean outMemberMessageBean = new OutMemberMessageBean();
                    outMemberMessageBean.setMonoid(monoId);
                    outMemberMessageBean.setRoomid(roomId);
                    IMProtocal imProtocal = MessageFactory.createProtocal(roomId, ImQueryCode.CHATGROUP_MEMBER_OUT, outMemberMessageBean);
                    IMManager.getInstance().sendMessage(ImType.TYPE_CHATGROUP, imProtocal, null);
                }
                // Uses the same emptiness test, so the callback agrees with whether the message
                // was sent.
                e.onNext(!TextUtils.isEmpty(result));
            }
        });
    }

    @Override
    public Disposable dissolveGroup(final String monoId, final String roomId, BaseDataCallback<Boolean> callback) {
        return RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e){
                // Success is judged only by a non-empty reply; no message is sent to members here.
                String result = IMClient.destroyRoom(roomId);
                e.onNext(!TextUtils.isEmpty(result));
            }
        });
    }

    @Override
    public void onDestroy() {

    }
}
