/*
 * Lists group notices, clears them, and approves join requests against the local notice table. The
 * listing and the clearing share one filter over four query codes (room apply, room refuse, room
 * dissolve, member out), so both see the same set of notices. agreeApply saves the agreed state
 * locally, then adds the applicant to the room on the server and sends an agree notice to them.
 * Only the listing's subscription is stored for onDestroy.
 */
package com.fenrorex.educate.message.chat.model;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.dao.NotiListEntityDao;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.AddGroupMessageBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.message.chat.contract.IGroupNotifyContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.IMManager;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 群通知
 */
public class GroupNotifyModel implements IGroupNotifyContract.Model {

    /**
     * Holds the subscription of the last queryGroupNotify call only; clearAllNoti and agreeApply
     * do not store theirs here.
     */
    private Disposable disposable;

    @Override
    public void queryGroupNotify(BaseDataCallback<List<NotiListEntity>> callback) {
        disposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<List<NotiListEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<NotiListEntity>> e) {
                // Ordered by messageTime descending, so the newest notice comes first.
                List<NotiListEntity> notiListEntities = DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao().queryBuilder()
                        .where(NotiListEntityDao.Properties.query.in(ImQueryCode.ROOM_APPLY.getQuery(),
                                ImQueryCode.ROOM_REFUSE.getQuery(),
                                ImQueryCode.ROOM_DISSOLVE.getQuery(),
                                ImQueryCode.CHAT_MEMBER_OUT.getQuery())).orderDesc(NotiListEntityDao.Properties.messageTime).build().list();

                // Reading the list also sets each sender's session unread count to "0", before the
                // list is emitted, so opening the list marks those sessions read.
                if (null != notiListEntities) {
                    for (NotiListEntity notiListEntity : notiListEntities) {
                        //清理某个会话的消息未读数
                        ChatSessionHelper.updateUnreadCount(notiListEntity.getFromAccount(), "0");
                    }
                    e.onNext(notiListEntities);
                } else {
                    e.onError(new Exception("未查询到群通知"));
                }
            }
        });
    }

    @Override
    public void clearAllNoti(BaseDataCallback<Boolean> callback) {
        // The returned subscription is not stored, so onDestroy does not reach a clear that is in
        // progress.
        RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                List<NotiListEntity> needDelete = DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao().queryBuilder()
                        .where(NotiListEntityDao.Properties.query.in(ImQueryCode.ROOM_APPLY.getQuery(),
                                ImQueryCode.ROOM_REFUSE.getQuery(),
                                ImQueryCode.ROOM_DISSOLVE.getQuery(),
                                ImQueryCode.CHAT_MEMBER_OUT.getQuery())).build().list();
                // Uses the same four codes as the listing; deleteInTx removes the rows in one
                // transaction, and the size check skips the call when nothing matches.
                if (null != needDelete && needDelete.size() > 0) {
                    DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao().deleteInTx(needDelete);
                }
                //清理会话中的消息未读，比如，申请消息，拒绝消息
                ChatSessionHelper.clearUnreadByQueries(ImQueryCode.ROOM_APPLY.getQuery(),
                        ImQueryCode.ROOM_REFUSE.getQuery(),
                        ImQueryCode.ROOM_DISSOLVE.getQuery(),
                        ImQueryCode.CHAT_MEMBER_OUT.getQuery());
                // Emits true whether or not any rows were deleted, once the unread counts have
                // been cleared.
                e.onNext(true);
            }
        });
    }

    @Override
    public void agreeApply(NotiListEntity notice, BaseDataCallback<Boolean> callback) {
        RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                //更改数据库通知状态
                NotiListEntity notiListEntity = DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao().queryBuilder()
                        .where(NotiListEntityDao.Properties.messageId.eq(notice.getMessageId())).build().unique();
                // The agreed state is saved before the server call, so it remains agreed even when
                // adding the member fails below.
                notiListEntity.setNotiState(SendState.AGREED.getValue());
                DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao().update(notiListEntity);

                // The notice content is JSON for AddGroupMessageBean; its roomid picks the room
                // the applicant joins and it becomes the payload of the agree notice.
                AddGroupMessageBean addGroupMessageBean = JSON.parseObject(notice.getContent(), AddGroupMessageBean.class);

                //邀请加入群
                List<String> joinIds = new ArrayList<>(1);
                // The applicant is the sender of the notice, passed as a one-element list.
                joinIds.add(notice.getFromAccount());
                // A null reply is reported as false through onNext rather than as an error, and no
                // agree notice is sent in that case.
                if (IMClient.addMembersToGroup(addGroupMessageBean.getRoomid(), joinIds) == null) {
                    e.onNext(false);
                    return;
                }

                //同意申请,发送通知
                IMProtocal imProtocal = MessageFactory.createProtocal(notice.getFromAccount(), ImQueryCode.ROOMMASTER_AGREE_APPLY, addGroupMessageBean);
                // Sent with a null callback, so the send result is never checked.
                IMManager.getInstance().sendMessage(ImType.TYPE_CHAT, imProtocal, null);
                // true means the member was added and the send was requested; the outcome of the
                // send is not checked.
                e.onNext(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the stored listing subscription is cancelled here.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
