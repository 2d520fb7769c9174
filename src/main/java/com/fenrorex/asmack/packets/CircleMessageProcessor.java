/*
 * Parses a circle message from the packet content and keys it by its creation time. It saves the
 * message to CircleMessageStore. Only the four travel query types are kept as unread and undeleted
 * and announced on the RxBus. Any other query is saved already marked read and deleted, with no
 * event.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.data.CircleMessageStore;
import com.fenrorex.asmack.entity.NewCircleMessageEntity;
import com.fenrorex.asmack.holder.CircleMessageHolder;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.util.RxBus;

public class CircleMessageProcessor implements PacketProcessor {
    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        NewCircleMessageEntity circleMessage= JSON.parseObject(String.valueOf(bean.getContent()),NewCircleMessageEntity.class);
        // The id is derived from createTime, so two messages with the same createTime get the same
        // id.
        circleMessage.setId(Long.valueOf(circleMessage.getCreateTime()));

        // The packet query is compared with the decimal string of each ImType value.
        if (bean.getQuery().equals(String.valueOf(ImType.TYPE_TRAVEL_DYNAMIC.getValue()))
                ||bean.getQuery().equals(String.valueOf(ImType.TYPE_TRAVEL_COMMENT.getValue()))
                ||bean.getQuery().equals(String.valueOf(ImType.TYPE_TRAVEL_REPLY.getValue()))
                ||bean.getQuery().equals(String.valueOf(ImType.TYPE_TRAVEL_LIKE.getValue()))){
            //说明有新消息
            circleMessage.setIsRead(0);
            circleMessage.setIsDelete(0);

            // The event is posted before the message is saved, so a listener reading the store
            // straight away may not see it yet.
            RxBus.getInstance().post(new CircleMessageHolder(circleMessage));

        }else {
            circleMessage.setIsRead(1);
            circleMessage.setIsDelete(1);
        }
        // Saving happens on both branches, including for queries outside the four types.
        CircleMessageStore.saveCircleMessage(circleMessage);
    }
}
