/*
 * Handles each outgoing chat message by parsing its JSON body into an IMProtocal and running the
 * handler that matches its query code. The code is compared against ImQueryCode values in a fixed
 * if-else chain, and the first match builds a new PacketProcessor. That processor then gets the
 * parsed protocol with false as its second argument. An empty body, a query code with no branch,
 * and the room apply, agree, refuse and chat-member-out codes all end without any processor
 * running.
 */
package com.fenrorex.asmack.listener;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.packets.AddFriendAcceptProcessor;
import com.fenrorex.asmack.packets.AddFriendPacket;
import com.fenrorex.asmack.packets.AudioMessagePacket;
import com.fenrorex.asmack.packets.ChatMessageUpdateProcessor;
import com.fenrorex.asmack.packets.ChatSyncProcessor;
import com.fenrorex.asmack.packets.FriendRelationProcessor;
import com.fenrorex.asmack.packets.FriendStatusPacket;
import com.fenrorex.asmack.packets.GroupInfoPacket;
import com.fenrorex.asmack.packets.GroupMasterTransferProcessor;
import com.fenrorex.asmack.packets.GroupMemberOutProcessor;
import com.fenrorex.asmack.packets.GroupMemberRemoveProcessor;
import com.fenrorex.asmack.packets.GroupNotiProcessor;
import com.fenrorex.asmack.packets.ImageMessagePacket;
import com.fenrorex.asmack.packets.NewMemberJoinHandler;
import com.fenrorex.asmack.packets.PacketProcessor;
import com.fenrorex.asmack.packets.UpdateRoomNamePacket;
import com.fenrorex.asmack.packets.UserRelationHandler;
import com.fenrorex.asmack.util.LogUtil;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Installed as a packet interceptor, so interceptPacket runs for each packet the connection routes
 * to it before sending.
 */
public class SendMessageInterceptor implements PacketInterceptor {

    private List<EventCallback> handlers = new ArrayList<>();


    @Override
    public void interceptPacket(Packet packet) {
        // The unchecked cast requires that only Message packets reach this interceptor; any other
        // packet type would throw ClassCastException here.
        Message message = (Message) packet;
        LogUtil.info("XmppSendMessageListener----->" + message.getBody());
        String body = message.getBody();
        // A null or empty body skips parsing entirely, so plain messages without a JSON payload
        // pass through untouched.
        if (ObjectUtil.isNotEmpty(body)) {
            // The body must be JSON that maps onto IMProtocal; the chain below calls equals on
            // getQuery(), so a parsed body also needs a non-null query.
            IMProtocal protocal = JSON.parseObject(body, IMProtocal.class);
            PacketProcessor processor = null;
            // Branches are tested top to bottom and the first match wins; both the one-to-one and
            // the group text codes end up with a ChatSyncProcessor.
            if (protocal.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())) {
                processor = new ChatSyncProcessor();
            } else if (protocal.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())) {
                processor = new ChatSyncProcessor();
            } else if (protocal.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())
                    || protocal.getQuery().equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())) {
                // Image messages, one-to-one or group, share one processor type, which is handed
                // this interceptor at construction.
                processor = new ImageMessagePacket(this);
            } else if (protocal.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())
                    || protocal.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())) {
                processor = new AudioMessagePacket(this);
            } else if (protocal.getQuery().equals(ImQueryCode.CHAT_VCARD.getQuery())) {
                processor = new GroupInfoPacket();
            } else if (protocal.getQuery().equals(ImQueryCode.NEW_MEMBER_JOIN.getQuery())) {
                processor = new NewMemberJoinHandler();
            } else if (protocal.getQuery().equals(ImQueryCode.ROOMMASTER_TRAN.getQuery())) {
                processor = new GroupMasterTransferProcessor();
            } else if (protocal.getQuery().equals(ImQueryCode.ROOM_APPLY.getQuery()) ||
                    protocal.getQuery().equals(ImQueryCode.ROOMMASTER_AGREE_APPLY.getQuery()) ||
                    protocal.getQuery().equals(ImQueryCode.ROOM_REFUSE.getQuery())) {
                // Returning here only skips local processing for these three room codes; the
                // message packet itself is not changed.
                return;
            } else if (protocal.getQuery().equals(ImQueryCode.ROOM_OUT.getQuery())) {
                processor = new GroupMemberRemoveProcessor();
            } else if (protocal.getQuery().equals(ImQueryCode.CHAT_MEMBER_OUT.getQuery())) {
                return;
            } else if (protocal.getQuery().equals(ImQueryCode.CHATGROUP_MEMBER_OUT.getQuery())) {
                processor = new GroupMemberOutProcessor();
            } else if (protocal.getQuery().equals(ImQueryCode.CHAT_MSG_RECALL.getQuery()) ||
                    protocal.getQuery().equals(ImQueryCode.CHATGROUP_MSG_RECALL.getQuery())) {
                // Recall codes for one-to-one and group chat share a single processor.
                processor = new ChatMessageUpdateProcessor();
            } else if (protocal.getQuery().equals(ImQueryCode.SUBSCRIBE.getQuery()) ||
                    protocal.getQuery().equals(ImQueryCode.SUBSCRIBED.getQuery())) {
                processor = new FriendRelationProcessor();
            } else if (protocal.getQuery().equals(ImQueryCode.UNSUBSCRIBE.getQuery()) ||
                    protocal.getQuery().equals(ImQueryCode.UNSUBSCRIBED.getQuery())) {
                processor = new FriendStatusPacket();
            } else if (protocal.getQuery().equals(ImQueryCode.UNSUBSCRIBLE.getQuery()) ||
                    protocal.getQuery().equals(ImQueryCode.UNSUBSCRIBLED.getQuery())) {
                // UNSUBSCRIBLE and UNSUBSCRIBLED are constants separate from UNSUBSCRIBE and
                // UNSUBSCRIBED above and route to a different processor.
                processor = new UserRelationHandler();
            } else if (protocal.getQuery().equals(ImQueryCode.ROOMNAME_MODIFY.getQuery())) {
                processor = new UpdateRoomNamePacket();
            } else if (protocal.getQuery().equals(ImQueryCode.GROUP_NOTICE.getQuery())) {
                processor = new GroupNotiProcessor();
            } else if (protocal.getQuery().equals(ImQueryCode.INITADDFRIEND.getQuery())) {
                processor = new AddFriendPacket();
            } else if (protocal.getQuery().equals(ImQueryCode.PASSADDFRIEND.getQuery())) {
                processor = new AddFriendAcceptProcessor();
            }
            // processor stays null when no branch matched, so an unrecognised query code is
            // silently ignored.
            if (processor != null) {
                // A new processor is built for every message, so no processor state carries over
                // from one message to the next.
                processor.processPacket(protocal, false);
            }
        }
    }
}
