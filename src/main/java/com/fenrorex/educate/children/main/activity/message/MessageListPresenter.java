/*
 * Shows the list of incoming message items and handles the actions a user takes on one of them.
 * The view receives the `messages` list object in `initData` and redraws it on `refreshList`. The
 * model fills that list on each `onStart` and updates it through the two listener callbacks.
 * Binding a teacher sends a request to the server. Opening a chat passes a navigation check, and
 * for teachers an online-status check. It then clears the session's unread count and launches a
 * chat screen by action string. Refusing marks the session refused. After each of these succeeds,
 * the row at the clicked position is removed.
 */
package com.fenrorex.educate.children.main.activity.message;

import android.content.Context;
import android.content.Intent;

import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.asmack.imenum.FriendOperation;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.main.bean.NewMessageBean;
import com.fenrorex.educate.message.chat.entity.StatusBean;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.bean.AuthorityManagementBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.listener.INavItemClickListener;
import educate.fenrorex.common.util.NetworkUtils2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class MessageListPresenter extends NavigationPresenter<MessageContract.MessageView> implements MessageContract.MessageCallback, MessageContract.MessagePresenter {

    /**
     * The view holds this same object, so the code changes it in place and never reassigns it. A
     * new list would not be seen by the view.
     */
    private List<NewMessageBean> messages = new ArrayList<>();
    /**
     * Field initializers run after the superclass constructor returns, so `mContext` is read here
     * only after `super(context, view)` has finished.
     */
    private final String monoId = UserHelper.getMonoId(mContext);
    private final NewMessageModelImpl model = new NewMessageModelImpl(mContext, CourseHelper.getLanguageId(mContext));

    public MessageListPresenter(Context context, MessageContract.MessageView view) {
        super(context, view);
        // Registers this presenter as the model's listener, so loaded and received messages come
        // back through `onMessagesLoaded` and `onMessageReceived`.
        this.model.setListener(this);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        // The list is still empty here. Its contents only appear once a model callback fills it
        // and calls `refreshList`.
        mView.showMessages(messages);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to the screen reloads the whole list and replaces it
        // in `onMessagesLoaded`.
        model.loadMessages();
    }

    @Override
    public void onMessagesLoaded(final List<NewMessageBean> list) {
        // Posted to the UI thread because the list is shared with the view. Using clear plus
        // `addAll` keeps the object the view holds.
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messages.clear();
                messages.addAll(list);
                mView.refreshList();
            }
        });
    }

    @Override
    public void onMessageReceived(final NewMessageBean message) {
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Searches by `monoId`, so a new message from a sender already listed replaces
                // that row instead of adding a second one. For example, with rows [A, B], a
                // message from B overwrites index 1, while one from C is appended.
                int index = -1;
                for (int i = 0; i < messages.size(); i++) {
                    NewMessageBean messageBean = messages.get(i);
                    if (messageBean.getMonoId().equals(message.getMonoId())) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    messages.set(index, message);
                } else {
                    messages.add(message);
                }
                // Orders rows by `NewMessageBean`'s natural ordering. This runs after each insert
                // or replace, so an appended row still lands in sorted position.
                Collections.sort(messages);
                mView.refreshList();
            }
        });
    }

    public void bindTeacher(final String userId, final int type, final int position) {
        // Offline, no request is sent and the list is left unchanged.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            return;
        }
        // `type` goes to the server as-is. Only type 1 shows a success hint, but every successful
        // type removes the row.
        model.sendMessage(userId, monoId, type, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) throws JSONException {
                handleResult(result);
            }

            public void handleResult(String value) throws JSONException {
                // `position` is the row index captured at click time, and that row is removed only
                // after the server answers successfully.
                messages.remove(position);
                mView.refreshList();
                if (type == 1) {
                    mView.showMessage(R.string.message_bind_success);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                super.onFailed(errorCode);
            }
        });
    }

    public void openTeacherChat(final String userId, final int position) {
        // Navigation gate 3 must pass before the online check runs. `onInterceptHint` returning
        // false leaves the gate's hint handling unchanged.
        navigation(3, new INavItemClickListener() {
            @Override
            public void onCallback(int viewId) {
                checkTeacherOnline(userId, position);
            }

            @Override
            public boolean onInterceptHint(AuthorityManagementBean.BodyBean bodyBean) {
                return false;
            }
        });
    }

    private void checkTeacherOnline(final String userId, final int position) {
        // The loading indicator shown here is hidden on every early return and on failure. On the
        // success path it is hidden in `openChat` or `onFail` of `startTeacherChat`.
        mView.showLoading();
        model.loadUserInfo(userId, new RequestCallback<StatusBean>() {
            @Override
            public void onSuccess(StatusBean result) throws JSONException {
                handleStatus(result);
            }

            public void handleStatus(StatusBean bean) throws JSONException {
                if (bean == null || bean.getBody() == null || bean.getBody().isEmpty()) {
                    mView.hideLoading();
                    mView.showMessage(R.string.error_request_failed);
                    return;
                }
                // Only the first status entry is used; an empty body is treated as a failed
                // request.
                StatusBean.BodyBean body = bean.getBody().get(0);
                // Online and in-class states are folded into one value, which is checked twice:
                // offline first, then busy. Only a teacher who is neither gets a chat.
                final int onLine = TeacherHelper.getOnLineState(body.getOnlineState(), body.getInClassStatus());
                if (!TeacherHelper.checkOnLine(onLine)) {
                    mView.hideLoading();
                    mView.showMessage(R.string.message_hint_off_line);
                    return;
                }
                if (TeacherHelper.checkBusyness(onLine)) {
                    mView.hideLoading();
                    mView.showMessage(R.string.message_hint_busyness);
                    return;
                }
                startTeacherChat(userId, position);
            }

            @Override
            public void onFailed(int errorCode) {
                mView.hideLoading();
                super.onFailed(errorCode);
            }
        });
    }

    private void startTeacherChat(final String userId, final int position) {
        // The subscribe block below looks up the teacher and resets the session's unread count
        // before emitting the teacher. `onSuccess` casts that emitted value back to
        // `TeacherEntity`.
        handleDisposable(new BaseDataCallback() {
            @Override
            public void onSuccess(Object result) {
                openChat((TeacherEntity) result);
            }

            public void openChat(TeacherEntity teacher) {
                mView.hideLoading();
                messages.remove(position);
                mView.refreshList();
                // The teacher chat uses the caller's `userId` as the session id and chat type 3.
                Intent intent = new Intent("com.fenrorex.educate.children.teacher.chat");
                intent.putExtra(TeacherEntity.class.getSimpleName(), teacher);
                intent.putExtra("PARAM_SESSION_ID", userId);
                intent.putExtra("PARAM_CHAT_TYPE", 3);
                mView.launchActivity(intent);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String errorMessage) {
                mView.hideLoading();
                mView.showMessage(R.string.error_request_failed);
            }
        }, new ObservableOnSubscribe<TeacherEntity>() {
            @Override
            public void subscribe(ObservableEmitter<TeacherEntity> e) throws Exception {
                TeacherEntity teacher = TeacherDb.findTeacher(userId);
                MessageListEntiry findEntity = ChatSessionHelper.findSession(userId);
                // The unread count is stored as the string "0", which marks the session read
                // before the chat opens.
                findEntity.setUnReadMsgCount("0");
                ChatSessionHelper.updateSession(findEntity);
                e.onNext(teacher);
            }
        });
    }

    public void openMessageChat(final String userId, final int position) {
        // Message chats pass through navigation gate 5 instead of the teacher gate 3, and they
        // skip the online check.
        navigation(5, new INavItemClickListener() {
            @Override
            public void onCallback(int viewId) {
                startMessageChat(userId, position);
            }

            @Override
            public boolean onInterceptHint(AuthorityManagementBean.BodyBean bodyBean) {
                return false;
            }
        });
    }

    private void startMessageChat(final String userId, final int position) {
        handleDisposable(new BaseDataCallback() {
            @Override
            public void onSuccess(Object result) {
                openChat((MessageListEntiry) result);
            }

            public void openChat(MessageListEntiry messageListEntiry) {
                messages.remove(position);
                mView.refreshList();
                Intent intent = new Intent("com.fenrorex.educate.children.message.chat");
                intent.putExtra("PARAM_MESSAGELISTENTIRY", messageListEntiry);
                // Here the session id comes from the stored session entity, not from `userId` as
                // in the teacher chat.
                intent.putExtra("PARAM_SESSION_ID", messageListEntiry.getSessionId());
                intent.putExtra("PARAM_CHAT_TYPE", 1);
                mView.launchActivity(intent);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String errorMessage) {
                mView.showMessage(R.string.error_request_failed);
            }
        }, new ObservableOnSubscribe<MessageListEntiry>() {
            @Override
            public void subscribe(ObservableEmitter<MessageListEntiry> e) throws Exception {
                MessageListEntiry messageListEntiry = ChatSessionHelper.findSession(userId);
                messageListEntiry.setUnReadMsgCount("0");
                ChatSessionHelper.updateSession(messageListEntiry);
                e.onNext(messageListEntiry);
            }
        });


    }

    /**
     * Refusing has no navigation gate and no server request. It only saves the REFUSE state on the
     * local session, then drops the row once that save emits.
     */
    public void refuseMessage(final String userId, final int position) {
        handleDisposable(new BaseDataCallback() {
            @Override
            public void onSuccess(Object result) {
                handleRefused((MessageListEntiry) result);
            }

            public void handleRefused(MessageListEntiry entiry) {
                messages.remove(position);
                mView.refreshList();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String errorMessage) {
                mView.showMessage(R.string.error_request_failed);
            }
        }, new ObservableOnSubscribe<MessageListEntiry>() {
            @Override
            public void subscribe(ObservableEmitter<MessageListEntiry> e) throws Exception {
                MessageListEntiry messageListEntiry = ChatSessionHelper.findSession(userId);
                messageListEntiry.setMessageState(FriendOperation.REFUSE.getValue());
                ChatSessionHelper.updateSession(messageListEntiry);
                e.onNext(messageListEntiry);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (model != null) {
            // The model is shut down together with the presenter that registered itself as its
            // listener.
            model.onDestroy();
        }
    }
}
