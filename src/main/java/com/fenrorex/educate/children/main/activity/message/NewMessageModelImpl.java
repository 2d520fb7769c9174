package com.fenrorex.educate.children.main.activity.message;

import android.content.Context;
import android.text.TextUtils;

import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.asmack.imenum.FriendOperation;
import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.main.activity.home.HomeContract;
import com.fenrorex.educate.children.main.activity.home.HomeMessageService;
import com.fenrorex.educate.children.main.bean.NewMessageBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.httprequest.RequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The new-message list's data: the chat sessions with unread messages (from the IM store), the
 * messages the IM service receives meanwhile (through HomeMessageService), and the teacher
 * requests (bind answer, teacher status) through EducationApi. languageId picks the teachers
 * (TeacherDb role).
 */
public class NewMessageModelImpl extends HomeMessageService {

    private final EducationApi api = new EducationApi();
    private final int languageId;
    private MessageContract.MessageCallback listener;

    public NewMessageModelImpl(Context context, int languageId) {
        super(context);
        this.languageId = languageId;
        setRole(languageId);
    }

    public void setListener(final MessageContract.MessageCallback listener) {
        this.listener = listener;
        setMessageCallback(new HomeContract.ImListener() {
            @Override
            public void onImStatus(LoginResult status) {
            }

            @Override
            public void onNewMessage(NewMessageBean message) {
                if (message != null && message.getMonoId() != null) {
                    listener.onMessageReceived(message);
                }
            }
        });
    }

    /**
     * 未读会话列表
     */
    public void loadMessages() {
        new Thread(() -> {
            List<NewMessageBean> list = new ArrayList<>();
            for (MessageListEntiry session : ChatSessionHelper.getMessageList()) {
                String unread = session.getUnReadMsgCount();
                if (session.getMessageState() == FriendOperation.REFUSE.getValue()
                        || TextUtils.isEmpty(unread) || "0".equals(unread)) {
                    continue;
                }
                TeacherEntity teacher = TeacherDb.findTeacherWithType(session.getFromUser(), languageId);
                String name = null;
                if (teacher != null) {
                    name = TeacherHelper.getUserName(teacher);
                } else {
                    UserEntity user = UserDb.findUser(session.getFromUser());
                    if (user != null) {
                        name = TextUtils.isEmpty(user.getMemoname()) ? user.getNickname() : user.getMemoname();
                    }
                }
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                NewMessageBean message = new NewMessageBean();
                message.setMonoId(session.getFromUser());
                message.setQuery(session.getQuery());
                message.setTime(session.getMessageTime() == null ? 0 : session.getMessageTime());
                message.setPersonType(teacher == null ? 0 : 1);
                message.setName(name);
                message.setContent(mContext.getString(R.string.home_chat_message, name, unread));
                list.add(message);
            }
            Collections.sort(list);
            if (listener != null) {
                listener.onMessagesLoaded(list);
            }
        }).start();
    }

    /**
     * 回复老师的绑定请求: type 1 agree, else refuse
     */
    public void sendMessage(String userId, String monoId, int type, RequestCallback callback) {
        api.handleBindRequest(userId, monoId, type, callback);
    }

    /**
     * 老师在线状态
     */
    public void loadUserInfo(String userId, RequestCallback callback) {
        api.queryTeacherStatus(userId, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        api.onDestroy();
        listener = null;
    }
}
