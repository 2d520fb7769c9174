/*
 * Changes a group member's room nickname. The member row is found by the packet's toUser as the
 * room and fromUser as the member. The nickname is then set from the payload's groupMemoname. The
 * method returns without changes when no such row is stored.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.dao.GroupMemberEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.GroupMenonameChangeMessageBean;
import com.fenrorex.asmack.util.AppContext;

public class GroupMemoNameChangeProcessor implements PacketProcessor{

    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        // Parsed before the lookup, so the payload is read even when the member turns out to be
        // missing.
        GroupMenonameChangeMessageBean groupMenonameChangeMessageBean=JSON.parseObject(String.valueOf(bean.getContent()),GroupMenonameChangeMessageBean.class);
        GroupMemberEntity groupMember=DaoManager.getInstance(AppContext.getContext()).getGroupMemberEntityDao().queryBuilder()
                .where(GroupMemberEntityDao.Properties.roomid.eq(bean.getToUser()),
                        GroupMemberEntityDao.Properties.monoid.eq(bean.getFromUser())).build().unique();
        if(groupMember==null){
            return;
        }
        // The nickname is written as parsed, including an empty or null value.
        groupMember.setRoomnickname(groupMenonameChangeMessageBean.getGroupMemoname());
        DaoManager.getInstance(AppContext.getContext()).getGroupMemberEntityDao().update(groupMember);
    }
}
