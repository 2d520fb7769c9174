/*
 * Keeps the local group cache in step with the IM server. queryGroupInfo asks IMClient about a
 * room. Code 8000 stores and emits the GroupBean. Code 9002 sets the local group's room type to
 * "100" and deletes its message-list entry and chat records, then signals an Exception with
 * message "9002"; any other reply signals an error. applyGroup adds the logged-in account to the
 * room, appends a member entry built from the user, caches the group with type "2" and announces
 * the join to the room. Each method keeps its own Disposable, and onDestroy disposes both.
 */
package com.fenrorex.educate.message.chat.model;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.dao.ChatEntityDao;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.MessageListEntiryDao;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.BaseBean;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.SingleGroupInfoBean;
import com.fenrorex.asmack.msgbean.NewMemberJoinGroupMessageBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.message.chat.contract.IGroupInfoContract;

import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.IMManager;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoModel implements IGroupInfoContract.Model {

    private Disposable queryDisposable;

    private Disposable applyDisposable;

    @SuppressLint("CheckResult")
    @Override
    public void queryGroupInfo(final String roomId, BaseDataCallback<GroupBean> callback) {
        queryDisposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<GroupBean>() {
            @Override
            public void subscribe(ObservableEmitter<GroupBean> emitter) throws Exception {
                BaseBean baseBean = IMClient.getGroupInfo(roomId);
                if (baseBean != null && baseBean.getCode() == 8000) {
                    //查询群信息成功 更新本地群缓存
                    SingleGroupInfoBean singleGroupInfoBean =
                            JSON.parseObject(baseBean.getBody().toString(), SingleGroupInfoBean.class);
                    // When the body has no content, this branch emits neither a value nor an
                    // error.
                    if (singleGroupInfoBean != null && singleGroupInfoBean.getContent() != null) {
                        GroupBean groupBean = singleGroupInfoBean.getContent();
                        // The group is stored before it is emitted, so the cache is already
                        // updated when the caller receives it.
                        DaoManager.getInstance(AppUtil.getContext()).insertGroup(groupBean);
                        emitter.onNext(groupBean);
                    }
                } else if (baseBean != null && baseBean.getCode() == 9002) {
                    //更新本地群类型
                    GroupEntity groupEntity = DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao().queryBuilder()
                            .where(GroupEntityDao.Properties.roomid.eq(roomId)).build().unique();
                    // Only an existing local group row is changed. The deletes below run either
                    // way.
                    if (groupEntity != null) {
                        groupEntity.setRoomType("100");
                        DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao().update(groupEntity);
                    }
                    //删除群会话列表
                    DaoManager.getInstance(AppUtil.getContext()).getMessageListEntityDao().queryBuilder()
                            .where(MessageListEntiryDao.Properties.sessionId.eq(roomId))
                            .buildDelete().executeDeleteWithoutDetachingEntities();
                    //删除群相关的聊天记录
                    DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().queryBuilder()
                            .where(ChatEntityDao.Properties.sessionId.eq(roomId)).buildDelete().executeDeleteWithoutDetachingEntities();

                    // The code travels as the exception message, so this case is told apart from
                    // the generic failure below. It is raised only after the local row, session
                    // entry and chat records have been handled.
                    emitter.onError(new Exception("9002"));
                } else {
                    // Covers a null reply and any code other than 8000 or 9002.
                    emitter.onError(new NullPointerException("查询群信息失败"));
                }
            }
        });
    }

    @Override
    public void applyGroup(final String inviter, final UserEntity user, final GroupBean group, BaseDataCallback<Boolean> callback) {
        applyDisposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Only the logged-in account's monoid is sent to the server. The user argument
                // supplies the display fields for the local member entry.
                List<String> monoids = new ArrayList<>();
                monoids.add(LoginCache.getLogin().monoid);
                // Any non-null reply counts as success here.
                if (IMClient.addMembersToGroup(group.getRoomid(), monoids) != null) {
                    //更新本地群信息
                    List<GroupBean.MemberfriendsBean> memberfriendsBeans = group.getMemberfriends();
                    // When the group has no member list, no entry is added and the list stays
                    // null.
                    if (memberfriendsBeans != null) {
                        GroupBean.MemberfriendsBean memberfriendsBean = new GroupBean.MemberfriendsBean();
                        memberfriendsBean.setAvatar(user.getAvatarImg());
                        memberfriendsBean.setIntro(user.getIntro());
                        memberfriendsBean.setNickname(user.getNickName());
                        // Gender is converted to text by concatenation, and the room nickname is
                        // left empty.
                        memberfriendsBean.setSex(user.getGender() + "");
                        memberfriendsBean.setMonoid(user.getMonoId());
                        memberfriendsBean.setRoomnickname("");
                        memberfriendsBeans.add(memberfriendsBean);
                    }
                    group.setMemberfriends(memberfriendsBeans);
                    // This changes the passed GroupBean itself, so the caller's object ends up
                    // with the new member and type "2". It is set before insertGroup so the cached
                    // copy has it too.
                    group.setType("2");
                    DaoManager.getInstance(AppUtil.getContext()).insertGroup(group);
                    //发送群协议
                    NewMemberJoinGroupMessageBean memberJoinGroupMessageBean = new NewMemberJoinGroupMessageBean();
                    memberJoinGroupMessageBean.setInviter(inviter);
                    IMProtocal addMemberGroupMsg = MessageFactory.createProtocal(group.getRoomid(), ImQueryCode.NEW_MEMBER_JOIN, memberJoinGroupMessageBean);
                    // Sent with a null callback, so true is emitted once sendMessage returns,
                    // whatever happens to delivery.
                    IMManager.getInstance().sendMessage(ImType.TYPE_CHATGROUP, addMemberGroupMsg, null);

                    emitter.onNext(true);
                } else {
                    emitter.onError(new NullPointerException("查询群信息失败"));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Each subscription is disposed independently, and only the most recent of each kind is
        // held.
        if (queryDisposable != null && !queryDisposable.isDisposed()) {
            queryDisposable.dispose();
        }
        if (applyDisposable != null && !applyDisposable.isDisposed()) {
            applyDisposable.dispose();
        }
    }
}
