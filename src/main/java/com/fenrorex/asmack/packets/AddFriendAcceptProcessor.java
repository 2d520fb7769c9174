/*
 * Applies an accepted friend-add packet to local data. It parses the payload and loads the
 * packet's target user from UserDb, and does nothing further when that user isn't stored locally.
 * It then rewrites the user's source and relationship fields, marks the matching add-friend
 * notice, and posts two RxBus events. Those events are a LabelHolder carrying the sender and an
 * enabled MessageState.
 */
package com.fenrorex.asmack.packets;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.NotiListDb;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.holder.LabelHolder;
import com.fenrorex.asmack.holder.MessageState;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.AddFriendMessageBean;
import com.fenrorex.asmack.util.RxBus;

public class AddFriendAcceptProcessor implements PacketProcessor {
    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        // The payload is parsed from the string form of the content; the memo name read from it
        // below may be empty.
        AddFriendMessageBean addFriendMessageBean = JSON.parseObject(String.valueOf(bean.getContent()), AddFriendMessageBean.class);
        UserEntity userEntity = UserDb.findUser(bean.getToUser());
        if (userEntity != null) {
            // The user record fields are changed in memory here and only persisted by one of the
            // two saveUser calls below.
            userEntity.setSource(2);
            userEntity.setRelationship("3");
            // When isSelf is set and a memo name is present, the server call runs first. If
            // setFriendMemoName returns null, saveUser is skipped and none of the field changes
            // above are stored.
            if (isSelf && !TextUtils.isEmpty(addFriendMessageBean.getMemoname())) {
                //备注名修改
                if (IMClient.setFriendMemoName(userEntity.getMonoid() + "", addFriendMessageBean.getMemoname()) != null) {
                    userEntity.setMemoname(addFriendMessageBean.getMemoname());
                    UserDb.saveUser(userEntity);
                }
            } else {
                UserDb.saveUser(userEntity);
            }
            //更新通知表的状态
            NotiListEntity noti = NotiListDb.findNotice(isSelf ? bean.getToUser() : bean.getFromUser(), new String[]{ImQueryCode.INITADDFRIEND.getQuery()});
            if (noti != null && noti.getQuery().equals(ImQueryCode.INITADDFRIEND.getQuery())) {
                noti.setNotiState(2);
                NotiListDb.updateNotice(noti);
            }

            // Both events are posted only on the branch where the local user exists.
            RxBus.getInstance().post(new LabelHolder(bean.getFromUser()));

            MessageState state = new MessageState();
            state.setEnabled(true);
            RxBus.getInstance().post(state);
        }

    }

}
