/*
 * Backs the detail screen of a join request. Approving is delegated to GroupNotifyModel. Refusing
 * marks the local notice REFUSE and sends a refuse notice that carries the reason. queryInfo loads
 * the request, the applicant and the group together into one map. Every subscription created here
 * is appended to one list, and onDestroy walks that list to dispose each entry.
 */
package com.fenrorex.educate.message.chat.model;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.NotiListEntityDao;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.AddGroupMessageBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.message.chat.contract.IJoinGroupApplyContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.IMManager;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @des 加群通知详情Model
 */
public class JoinGroupApplyModel implements IJoinGroupApplyContract.Model {

    /**
     * Grows by one entry with each refuseApply or queryInfo call; entries are never removed, only
     * disposed in onDestroy.
     */
    private List<Disposable> disposables = new ArrayList<>(3);

    @Override
    public void agreeApply(NotiListEntity notice, BaseDataCallback<Boolean> callback) {
        // Runs on a fresh GroupNotifyModel, so this subscription is not added to the list above
        // and onDestroy here does not cancel it.
        new GroupNotifyModel().agreeApply(notice, callback);
    }

    @Override
    public void refuseApply(final NotiListEntity notice, final String reason, BaseDataCallback<Boolean> callback) {
        Disposable disposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e){
                //更改数据库通知状态
                NotiListEntity notiListEntity = DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao().queryBuilder()
                        .where(NotiListEntityDao.Properties.messageId.eq(notice.getMessageId())).build().unique();
                // The local state becomes REFUSE before the notice is sent, and the send result is
                // not awaited.
                notiListEntity.setNotiState(SendState.REFUSE.getValue());
                DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao().update(notiListEntity);

                AddGroupMessageBean addGroupMessageBean = JSON.parseObject(notice.getContent(), AddGroupMessageBean.class);
                // The reason travels inside the bean parsed from the original request, so the
                // receiver gets the room data and the reason in one payload.
                addGroupMessageBean.setReason(reason);

                //只发送拒绝的通知
                IMProtocal imProtocal = MessageFactory.createProtocal(notice.getFromAccount(), ImQueryCode.ROOM_REFUSE, addGroupMessageBean);
                IMManager.getInstance().sendMessage(ImType.TYPE_CHAT, imProtocal, null);

                // Emits true once the send has been requested.
                e.onNext(true);
            }
        });
        disposables.add(disposable);
    }

    @Override
    public void queryInfo(NotiListEntity notice, BaseDataCallback<Map<String, Object>> callback) {
        Disposable disposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Map<String, Object>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Object>> e) {
                // The parsed bean supplies the roomid that the group lookup below needs.
                AddGroupMessageBean messageBean = JSON.parseObject(notice.getContent(), AddGroupMessageBean.class);
                //查询申请人的信息
                UserEntity userEntity = DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao().queryBuilder()
                        .where(UserEntityDao.Properties.monoid.eq(notice.getFromAccount())).build().unique();
                //查询群信息
                GroupEntity groupEntity = DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao().queryBuilder()
                        .where(GroupEntityDao.Properties.roomid.eq(messageBean.getRoomid())).build().unique();

                // Consumers must read the same three string keys; the user or group value is null
                // when unique() finds no local row.
                Map<String, Object> map = new HashMap<>(3);
                map.put("KEY_MSG_BEAN", messageBean);
                map.put("KEY_USER_ENTITY", userEntity);
                map.put("KEY_GROUP_ENTITY", groupEntity);
                e.onNext(map);
            }
        });
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        // Null entries and entries already disposed are skipped.
        for (Disposable disposable : disposables) {
            if (null != disposable && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
}
