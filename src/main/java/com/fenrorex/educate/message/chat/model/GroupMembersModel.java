/*
 * Runs two actions a group master performs on a member: handing over the master role and removing
 * the member. Each passes its IMClient call to RxUtils.subscribeWithCallback. Local changes and IM
 * notices happen only when the server reply is non-empty, and the emitted value says whether it
 * was. Neither method keeps its Disposable, so onDestroy has nothing to release.
 */
package com.fenrorex.educate.message.chat.model;

import android.text.TextUtils;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.GroupMasterTranMessageBean;
import com.fenrorex.asmack.msgbean.OutMemberMessageBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.message.chat.contract.IGroupMembersContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.IMManager;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class GroupMembersModel implements IGroupMembersContract.Model {
    @Override
    public void transferGroup(final String roomId, final GroupBean.MemberfriendsBean member, BaseDataCallback<Boolean> callback) {
        RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // TextUtils.isEmpty treats both null and "" as a failed transfer, so either reply
                // skips the local update and the notice.
                String masterId = IMClient.transferRoomMaster(roomId, member.getMonoid());
                // Only a non-empty id runs the local update and the notice, matching the
                // emitted result.
                if (!TextUtils.isEmpty(masterId)) {
                    //更新本地群类型
                    GroupEntity groupEntity = DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao().queryBuilder()
                            .where(GroupEntityDao.Properties.roomid.eq(roomId))
                            .build().unique();
                    // The room type is changed on the one local row matched by roomid, before the
                    // notice is sent.
                    groupEntity.setRoomType("2");
                    DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao().update(groupEntity);
                    //发送群主转移通知
                    GroupMasterTranMessageBean messageBean = new GroupMasterTranMessageBean();
                    // The notice names the member who becomes master.
                    messageBean.setMonoid(member.getMonoid());
                    IMProtocal tranMaserMsg = MessageFactory.createProtocal(roomId, ImQueryCode.ROOMMASTER_TRAN, messageBean);
                    IMManager.getInstance().sendMessage(ImType.TYPE_CHATGROUP, tranMaserMsg, null);
                }
                // The same test is worked out again for the result, so true means the local update
                // and the notice both ran.
                emitter.onNext(!TextUtils.isEmpty(masterId));
            }
        });
    }

    @Override
    public void deleteGroupMember(final String roomId, final GroupBean.MemberfriendsBean member, BaseDataCallback<Boolean> callback) {
        RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // Only a non-empty flag sends both messages, matching the emitted result.
                String flag = IMClient.masterLeaveGroup(roomId, member.getMonoid());
                if (!TextUtils.isEmpty(flag)) {
                    //发送消息
                    OutMemberMessageBean messageBean1 = new OutMemberMessageBean();
                    messageBean1.setMonoid(member.getMonoid());
                    messageBean1.setRoomid(roomId);
                    // The first notice goes to the removed member's monoid as a one-to-one chat
                    // message with CHAT_MEMBER_OUT.
                    IMProtocal tranMaserMsg = MessageFactory.createProtocal(member.getMonoid(), ImQueryCode.CHAT_MEMBER_OUT, messageBean1);
                    IMManager.getInstance().sendMessage(ImType.TYPE_CHAT, tranMaserMsg, null);

                    //发送群通知
                    OutMemberMessageBean messageBean = new OutMemberMessageBean();
                    messageBean.setMonoid(member.getMonoid());
                    messageBean.setRoomid(roomId);
                    // The second notice carries the same fields in a fresh bean, addressed to the
                    // room as a group message with ROOM_OUT.
                    IMProtocal outMemberMsg = MessageFactory.createProtocal(roomId, ImQueryCode.ROOM_OUT, messageBean);
                    // Both sends pass a null callback, so their outcome has no effect on the
                    // emitted value.
                    IMManager.getInstance().sendMessage(ImType.TYPE_CHATGROUP, outMemberMsg, null);
                }
                emitter.onNext(!TextUtils.isEmpty(flag));
            }
        });
    }

    @Override
    public void onDestroy() { }
}
