package com.fenrorex.educate.children.main.activity.home;

import android.content.Context;
import android.text.TextUtils;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.NotiListDb;
import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.imenum.FriendOperation;
import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.service.MessageServiceConnector;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.main.bean.NewMessageBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.fenrorex.asmack.imenum.ImQueryCode.BIND_DEVICE_RECEIVE;
import static com.fenrorex.asmack.imenum.ImQueryCode.CHAT_AUDIO;
import static com.fenrorex.asmack.imenum.ImQueryCode.CHAT_IMAGE;
import static com.fenrorex.asmack.imenum.ImQueryCode.CHAT_TEXT;
import static com.fenrorex.asmack.imenum.ImQueryCode.CHAT_VCARD;
import static com.fenrorex.asmack.imenum.ImQueryCode.INITADDFRIEND;

/**
 * Connects IM service events and home-screen requests to one HomeContract.ImListener. Role picks
 * which teacher records TeacherDb lookups match, and HTTP calls go through EducationApi.
 */
public class HomeMessageService extends MessageServiceConnector{

    private EducationApi requestManager;
    private HomeContract.ImListener messageCallback;
    private int role;

    public HomeMessageService(Context context) {
        super(context);
        requestManager = new EducationApi();
    }

    public void setMessageCallback(HomeContract.ImListener listener) {
        this.messageCallback = listener;
    }

    /**
     * Used in every TeacherDb lookup here. It stays 0 until set.
     */
    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public void onSendMessage(int chatType, IMProtocal data) {
        super.onSendMessage(chatType, data);
    }

    @Override
    public void onRecerveMessage(int chatType, IMProtocal data) {
        // The listener is called only when buildMessage returns a bean. Unsupported query types
        // and chats without an unread count produce no callback.
        super.onRecerveMessage(chatType, data);
        NewMessageBean message = buildMessage(data.getQuery(), data.getFromUser(), data.getPersonage(), data.getSendTime());
        if(message != null && messageCallback != null) {
            messageCallback.onNewMessage(message);
        }
    }

    /**
     * Always emits exactly one bean: the first-ranked of the latest chat entry and the latest
     * agreed notice, or an empty bean when neither yields one.
     */
    public void loadLatestMessage() {
        RxUtils.subscribeWithCallback(new BaseDataCallback<NewMessageBean>() {
            @Override
            public void onSuccess(NewMessageBean result) {
                handleNewMessage(result);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String info) {
                LogUtils.e("onFail:" + info);
            }

            public void handleNewMessage(NewMessageBean result) {
                if(messageCallback != null) {
                    messageCallback.onNewMessage(result);
                }
            }
        }, new ObservableOnSubscribe<NewMessageBean>() {

            @Override
            public void subscribe(ObservableEmitter<NewMessageBean> emitter) throws Exception {
                List<NewMessageBean> list = new ArrayList<>();
                // Only element 0 of the chat list is considered.
                List<MessageListEntiry> chatList = ChatSessionHelper.getMessageList();
                if(!chatList.isEmpty()) {
                    MessageListEntiry entiry = chatList.get(0);
                    // 1 = teacher, 0 = other user
                    int personType = TeacherDb.findTeacherWithType(entiry.getFromUser(), role) == null
                            ? 0 : 1;
                    // Chat previews carry the session's unread count as the string passed to the
                    // content format.
                    NewMessageBean message = buildMessageWithUnread(entiry.getQuery(), entiry.getFromUser(),
                            personType, entiry.getMessageTime(), entiry.getUnReadMsgCount());
                    if(message != null) {
                        list.add(message);
                    }
                }

                // Only notices of the bind-device and add-friend query types are fetched, and only
                // element 0 is used.
                List<NotiListEntity> noticeList = NotiListDb.getAgreedNotices(new String[]{BIND_DEVICE_RECEIVE.getQuery(), INITADDFRIEND.getQuery()});
                if(!noticeList.isEmpty()) {
                    NotiListEntity entity = noticeList.get(0);
                    // Notices always use personType 0 and unread "0", so the name is resolved
                    // through UserDb.
                    NewMessageBean message = buildMessageWithUnread(entity.getQuery(), entity.getFromAccount(), 0, entity.getMessageTime(), "0");
                    if(message != null) {
                        list.add(message);
                    }
                }

                if(!list.isEmpty()) {
                    // NewMessageBean's natural ordering decides which of the two candidates is
                    // shown, since element 0 is emitted after sorting.
                    Collections.sort(list);
                    emitter.onNext(list.get(0));
                } else {
                    // A blank bean is emitted instead of nothing, so onNewMessage fires even with
                    // no candidates.
                    emitter.onNext(new NewMessageBean());
                }
            }
        });
    }

    public void checkUserAuth(final String longitude, final String latitude, final String locationText, BaseDataCallback<Boolean> callback) {
        RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean result = IMClient.uploadLocation(latitude, longitude, locationText);
                emitter.onNext(result);
            }
        });
    }

    public void requestData(String versionName, RequestCallback callback) {
        requestManager.checkUpdate(versionName, callback);
    }

    /**
     * Chat types need an existing session that is not in REFUSE state and whose unread count is
     * neither "" nor "0". Bind-device and add-friend always go on with "0". Any other query
     * returns null. query must be non-null because equals is called on it.
     */
    private NewMessageBean buildMessage(String query, String account, int personType, long time) {
        NewMessageBean message = null;

        if(query.equals(CHAT_TEXT.getQuery())
                || query.equals(CHAT_AUDIO.getQuery())
                || query.equals(CHAT_IMAGE.getQuery())
                || query.equals(CHAT_VCARD.getQuery())) {
            MessageListEntiry entiry = ChatSessionHelper.findSession(account);
            if(entiry != null) {
                if(entiry.getMessageState() != FriendOperation.REFUSE.getValue()) {
                    String unread = entiry.getUnReadMsgCount();
                    if(!"".equals(unread) && !"0".equals(unread)) {
                        return buildMessageWithUnread(query, account, personType, time, unread);
                    }
                }
            }
        } else if(query.equals(BIND_DEVICE_RECEIVE.getQuery()) || query.equals(INITADDFRIEND.getQuery())) {
            return buildMessageWithUnread(query, account, personType, time, "0");
        }
        return message;
    }

    /**
     * Returns null when no display name can be resolved. INITADDFRIEND matches neither branch, so
     * it always returns null.
     */
    protected NewMessageBean buildMessageWithUnread(String query, String account, int personType, long time, String unreadCount) {
        NewMessageBean message = null;

        if(query.equals(BIND_DEVICE_RECEIVE.getQuery())) {
            UserEntity entitiy = UserDb.findUser(account);
            if(entitiy != null) {
                message = new NewMessageBean();
                message.setMonoId(account);
                message.setQuery(query);
                message.setTime(time);
                message.setPersonType(personType);
                // A non-empty memo name wins over the nickname.
                message.setName(TextUtils.isEmpty(entitiy.getMemoname()) ? entitiy.getNickname() : entitiy.getMemoname());
                message.setContent(mContext.getString(R.string.home_device_bind, message.getName(), account));
            }
        } else if(!query.equals(INITADDFRIEND.getQuery())) {
            String name = null;
            // personType 1 resolves the name through TeacherDb for the current role. Any other
            // value uses UserDb.
            if(personType == 1) {
                TeacherEntity entity = TeacherDb.findTeacherWithType(account, role);
                if(entity != null) {
                    name = TeacherHelper.getUserName(entity);
                }
            } else {
                UserEntity entity = UserDb.findUser(account);
                if(entity != null) {
                    name = TextUtils.isEmpty(entity.getMemoname()) ? entity.getNickname() : entity.getMemoname();
                }
            }

            // No bean is built without a non-empty name.
            if(!TextUtils.isEmpty(name)) {
                message = new NewMessageBean();
                message.setMonoId(account);
                message.setQuery(query);
                message.setTime(time);
                message.setName(name);
                message.setPersonType(personType);
                // The unread count is inserted as text, e.g. "3" for three unread messages.
                message.setContent(mContext.getString(R.string.home_chat_message, message.getName(), unreadCount));
            }
        }

        return message;
    }

    public void queryByIdAndType(long id, int type, RequestCallback callback) {
        requestManager.settingClassLanguage(id, type, callback);
    }

    /**
     * classSid is passed through unchanged; the presenter sends -1.
     */
    public void requestByIdAndName(long courseId,String monoId,int classSid, RequestCallback callback) {
        requestManager.queryClassLearnProcess(courseId, monoId,classSid,callback);
    }

    public void requestById(long id, RequestCallback callback) {
        requestManager.queryTodayCourseDetails(id, callback);
    }

    public void requestByName(String name, RequestCallback callback) {
        requestManager.getWeather(name, callback);
    }


    /**
     * Missing cached credentials, or an empty monoid, account or psw, report AUTHERROR without
     * attempting login.
     */
    public void autoLogin() {
        RxUtils.subscribeWithCallback(new BaseDataCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                handleLoginResult(result);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String info) {
                // Failures are also reported as AUTHERROR, so the presenter's retry path runs for
                // them too.
                if (messageCallback != null) {
                    messageCallback.onImStatus(LoginResult.AUTHERROR);
                }
            }

            public void handleLoginResult(LoginResult result) {
                if (messageCallback != null) {
                    messageCallback.onImStatus(result);
                }
            }
        }, new ObservableOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(ObservableEmitter<LoginResult> emitter) throws Exception {
                LoginRes res = LoginCache.getLogin();
                if (res != null
                        && !TextUtils.isEmpty(res.monoid)
                        && !TextUtils.isEmpty(res.account)
                        && !TextUtils.isEmpty(res.psw)) {
                    LoginResult result = login(res.monoid, res.account, res.psw);
                    emitter.onNext(result);
                } else {
                    emitter.onNext(LoginResult.AUTHERROR);
                }
            }
        });
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (requestManager != null) {
            requestManager.onDestroy();
        }
    }
}
