/*
 * Processes image messages in both directions. For received ones it first makes sure the sender is
 * cached locally, as a user when personage is 0 or as a teacher otherwise, fetching a missing
 * profile from the server. Then, for every packet, it parses the content into an ImageMessageBean
 * and puts the bean back on the packet. It passes the packet to ChatEntityQuery.insertFromProtocal
 * and then to ChatSessionHelper.updateSession. Unlike audio, no file is downloaded here.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.listener.ReceiveMessageListener;
import com.fenrorex.asmack.listener.SendMessageInterceptor;
import com.fenrorex.asmack.data.ChatEntityQuery;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.TeacherAsmackBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.msgbean.ImageMessageBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageMessagePacket implements PacketProcessor {
    
    /**
     * Exactly one of the two listener fields is set, chosen by the constructor called.
     */
    private ReceiveMessageListener mReceiveMessageListener;
    private SendMessageInterceptor mSendMessageListener;
    public ImageMessagePacket(ReceiveMessageListener receiveMessageListener) {
        this.mReceiveMessageListener=receiveMessageListener;
    }
    
    public ImageMessagePacket(SendMessageInterceptor sendMessageListener) {
        this.mSendMessageListener=sendMessageListener;
    }
    
    @Override
    public void processPacket(IMProtocal message, boolean isReceive) {
        
        
        if (isReceive) {
            // personage 0 means the user cache; any other value goes to the teacher cache and
            // IMClient.getTeacherDetail.
            if (message.getPersonage() == 0) {
                UserEntity userEntity = UserDb.findUser(message.getFromUser());
                if (userEntity == null) {
                    List<String> userlist = new ArrayList<>();
                    userlist.add(message.getFromUser());
                    UserInfoBean userBean = IMClient.searchUser(
                            "3", userlist);
                    // Only the first search result is saved; a null or empty result leaves the
                    // cache unchanged.
                    if (ObjectUtil.isNotEmpty(userBean) && userBean.getContent().size() > 0) {
                        UserDb.saveUserFromBean(userBean.getContent().get(0));
                    }
                }
            } else {
                TeacherEntity teacherEntity = TeacherDb.findTeacher(message.getFromUser());
                if (teacherEntity == null) {
                    // A null teacher detail leaves the teacher cache unchanged, and processing
                    // continues with the content below.
                    TeacherAsmackBean teacherAsmackBean = IMClient.getTeacherDetail(message.getFromUser());
                    if (teacherAsmackBean != null) {
                        TeacherDb.saveTeacher(TeacherHelper.getTeacherEntity(teacherAsmackBean));
                    }
                }
            }
        }
        ImageMessageBean messageBean = JSON.parseObject(String.valueOf(message.getContent()), ImageMessageBean.class);
        // The packet carries the parsed bean from here on, so both calls below receive it rather
        // than the raw text.
        message.setContent(messageBean);
        ChatEntityQuery.insertFromProtocal(message);
        // The chat row is inserted before the session is updated.
        ChatSessionHelper.updateSession(message, isReceive);
        
    }
    
    /**
     * Builds an IMMessages row with SUCCESS state and the bean serialized as JSON, using toUser as
     * the session id, and saves it through DaoManager.
     */
    private void saveChatMessage(IMProtocal message, ImageMessageBean imageMessageBean) {
        IMMessages chatMessage = new IMMessages();
        chatMessage.setContent(JSON.toJSONString(imageMessageBean));
        chatMessage.setQuery(message.getQuery());
        chatMessage.setFromAccount(message.getFromUser());
        chatMessage.setMessageId(message.getMessageId());
        chatMessage.setMessageState(SendState.SUCCESS.getValue());
        chatMessage.setMessageTime(message.getSendTime());
        chatMessage.setSessionId(message.getToUser());
        DaoManager.getInstance(AppContext.getContext()).saveChatMessage(chatMessage);
    }
}
