/*
 * Handles a member leaving a group whose room id comes from the payload. When isSelf is not set,
 * the group is given room type "5" and its session-list rows are deleted, and a Stub is posted on
 * the RxBus. When isSelf is set, only the sender's membership row is removed. Neither branch
 * records a chat message or calls updateMessageList.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.GroupMemberEntityDao;
import com.fenrorex.asmack.dao.MessageListEntiryDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.OutMemberMessageBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.RxBus;

public class GroupMemberOutProcessor implements PacketProcessor {

    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        // The payload's roomid drives both branches; the packet's toUser is not used.
        OutMemberMessageBean outMemberMessageBean=JSON.parseObject(String.valueOf(bean.getContent()),OutMemberMessageBean.class);

        if (!isSelf){
            //标记群状态并删除该群的会话
            GroupEntity groupEntity=DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().queryBuilder()
                    .where(GroupEntityDao.Properties.roomid.eq(outMemberMessageBean.getRoomid())).build().unique();
            if (groupEntity != null) {
                groupEntity.setRoomType("5");
                DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().update(groupEntity);
            }
            // Deletes every session-list row for the room directly in the database. greenDAO's
            // executeDeleteWithoutDetachingEntities leaves any already loaded entities in the
            // DAO's identity scope. This delete runs even when no group record was found above.
            DaoManager.getInstance(AppContext.getContext()).getMessageListEntityDao().queryBuilder().where(MessageListEntiryDao.Properties.sessionId.eq(outMemberMessageBean.getRoomid())).buildDelete().executeDeleteWithoutDetachingEntities();
            // The Stub event is posted after the delete, so subscribers that reload the session
            // list no longer see the room.
            RxBus.getInstance().post(new Stub());
        }else {
            //删除发送者的群成员记录
            GroupMemberEntity groupMemberEntity=DaoManager.getInstance(AppContext.getContext()).getGroupMemberEntityDao().queryBuilder()
                    .where(GroupMemberEntityDao.Properties.roomid.eq(outMemberMessageBean.getRoomid()),
                            GroupMemberEntityDao.Properties.monoid.eq(bean.getFromUser())).build().unique();
            if (groupMemberEntity != null) {
                DaoManager.getInstance(AppContext.getContext()).getGroupMemberEntityDao().delete(groupMemberEntity);
            }
        }

    }


}
