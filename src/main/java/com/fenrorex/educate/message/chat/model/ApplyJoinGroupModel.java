/*
 * Sends a request to join a room over the IM connection. applyJoin fills an AddGroupMessageBean
 * with the room id, reason and inviter. It wraps the bean as a ROOM_APPLY protocol addressed to
 * the account part of the jid, then passes that source and the callback to
 * RxUtils.subscribeWithCallback.
 */
package com.fenrorex.educate.message.chat.model;

import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.AddGroupMessageBean;
import com.fenrorex.educate.message.chat.contract.IApplyJoinGroupContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.IMManager;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ApplyJoinGroupModel implements IApplyJoinGroupContract.Model {

    @Override
    public void applyJoin(String jid, String roomId, String reason, String inviter, BaseDataCallback<Boolean> callback) {
        RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>(){
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The account is everything before the first "@", so "tom@host" gives "tom". A jid
                // with no "@" is used whole.
                String account = jid.split("@")[0];
                AddGroupMessageBean bean = new AddGroupMessageBean();
                bean.setRoomid(roomId);
                bean.setReason(reason);
                bean.setInviter(inviter);
                IMProtocal protocal = MessageFactory.createProtocal(account, ImQueryCode.ROOM_APPLY, bean);
                // The send result is never read because the callback is null. True is emitted as
                // soon as sendMessage returns without throwing.
                IMManager.getInstance().sendMessage(ImType.TYPE_CHAT, protocal, null);
                emitter.onNext(true);
            }
        });
    }

    /**
     * Nothing is released here because the disposable from subscribeWithCallback is not kept.
     */
    @Override
    public void onDestroy() {

    }
}
