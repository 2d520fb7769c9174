package com.fenrorex.educate.children.main.activity.message;

import android.content.Context;
import android.text.TextUtils;

import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.data.NotiListDb;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.imenum.FriendOperation;
import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.educate.children.main.activity.home.HomeContract;
import com.fenrorex.educate.children.main.activity.home.HomeMessageService;
import com.fenrorex.educate.children.main.bean.NewMessageBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.httprequest.RequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import static com.fenrorex.asmack.imenum.ImQueryCode.BIND_DEVICE_RECEIVE;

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
     * 未读会话列表, and the teachers' bind requests not yet answered (BindDevicePacket keeps them as
     * notices in the AGREE state)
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
                int personType = TeacherDb.findTeacherWithType(session.getFromUser(), languageId) == null ? 0 : 1;
                NewMessageBean message = buildMessageWithUnread(session.getQuery(), session.getFromUser(), personType,
                        session.getMessageTime() == null ? 0 : session.getMessageTime(), unread);
                if (message != null) {
                    list.add(message);
                }
            }
            for (NotiListEntity notice : NotiListDb.getAgreedNotices(new String[]{BIND_DEVICE_RECEIVE.getQuery()})) {
                NewMessageBean message = buildMessageWithUnread(notice.getQuery(), notice.getFromAccount(), 0,
                        notice.getMessageTime() == null ? 0 : notice.getMessageTime(), "0");
                if (message != null) {
                    list.add(message);
                }
            }
            Collections.sort(list);
            if (listener != null) {
                listener.onMessagesLoaded(list);
            }
        }).start();
    }

    /**
     * 回复老师的绑定请求: type 1 agree, else refuse. Once the server has it, the stored request is
     * marked agreed or refused, so it is not listed again.
     */
    public void sendMessage(final String userId, String monoId, final int type, final RequestCallback callback) {
        api.handleBindRequest(userId, monoId, type, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) throws JSONException {
                NotiListEntity notice = NotiListDb.findNotice(userId, BIND_DEVICE_RECEIVE.getQuery());
                if (notice != null) {
                    notice.setNotiState(type == 1 ? FriendOperation.AGREED.getValue() : FriendOperation.REFUSE.getValue());
                    NotiListDb.updateNotice(notice);
                }
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onFailed(String error) {
                callback.onFailed(error);
            }
        });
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
