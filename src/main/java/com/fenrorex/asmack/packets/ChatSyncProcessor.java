/*
 * Stores a synced chat message and updates its session entry. When isSelf is set, it first makes
 * sure the sender exists locally. Personage 0 means the sender is a user fetched through
 * searchUser; any other value means a teacher fetched through getTeacherDetail. Either fetch is
 * skipped when a local record already exists. A failed fetch leaves no record, yet the message is
 * still stored.
 */
package com.fenrorex.asmack.packets;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.ChatEntityQuery;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.TeacherAsmackBean;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息同步
 */
public class ChatSyncProcessor implements PacketProcessor {

    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        if (isSelf){
            //发送者不在本地时，从服务端获取并保存
            if (bean.getPersonage() == 0) {
                // The server is queried only when the sender isn't in UserDb. Only the first
                // search result is saved.
                if (UserDb.findUser(bean.getFromUser()) == null) {
                    List<String> monoids = new ArrayList<>();
                    monoids.add(bean.getFromUser());
                    UserInfoBean tmsUserBeanList1 = IMClient.searchUser("3", monoids);
                    if (ObjectUtil.isNotEmpty(tmsUserBeanList1) && tmsUserBeanList1.getContent().size() > 0) {
                        UserBean userBean1 = tmsUserBeanList1.getContent().get(0);
                        UserDb.saveUserFromBean(userBean1);
                    }
                }
            } else {
                // A null teacher detail means nothing is saved for the sender.
                if (TeacherDb.findTeacher(bean.getFromUser()) == null) {
                    TeacherAsmackBean teacherDetail = IMClient.getTeacherDetail(bean.getFromUser());
                    if (teacherDetail != null) {
                        TeacherDb.saveTeacher(TeacherHelper.getTeacherEntity(teacherDetail));
                    }
                }
            }
        }
        // Runs whether or not the sender lookup above found or saved anything.
        ChatEntityQuery.insertFromProtocal(bean);
        // sendSession 处理
        ChatSessionHelper.updateSession(bean, isSelf);



    }


}
