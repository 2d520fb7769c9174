/*
 * Runs one chat screen. It loads a session's stored history and title, and it sends, resends,
 * recalls, deletes, copies, translates, converts and plays messages, reporting each change to the
 * view. All sends go through sendMessage, which picks a path by chatType, saves the record through
 * ChatDetailsModel in SENDING or FAIL state, and sends only when conditions allow. A new
 * (non-resend) message's stored entity is then appended to chatEntities. chatEntities mirrors the
 * view's rows, so every position handed to the view is an index into it. Model callbacks and the
 * session-key listener find rows in it by message id. loadSession must run first, since every path
 * reads the sessionId and chatType it sets, and onDestroy releases the models, the bus
 * subscription and the listener.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.data.ChatEntityQuery;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.GroupQuery;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.data.SessionKeyManager;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.holder.NameHolder;
import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.PrefsUtil;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.asmack.dao.MessageListEntiryDao;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.listener.IChatMessageCallback;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.SessionKey;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.msgbean.AudioMessageBean;
import com.fenrorex.asmack.msgbean.ImageMessageBean;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.GroupAnnouncementActivity;
import com.fenrorex.educate.message.chat.contract.IChatDetailsContract;
import com.fenrorex.educate.message.chat.model.ChatDetailsModel;
import com.fenrorex.educate.message.ui.OutsideTouchDialog;
import com.fenrorex.library.evaluation.entity.EvaluateBody;
import com.fenrorex.library.evaluation.entity.EvaluateResult;
import com.fenrorex.library.translation.ICallback;
import com.fenrorex.library.translation.TranslateModel;
import com.fenrorex.universal.player.IPlayerCallback;

import educate.dosmono.common.api.EvaluationModel;
import educate.fenrorex.common.api.SpeechSynthesizer2;
import educate.fenrorex.common.api.Translator;
import educate.dosmono.common.constant.StoragePaths;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.listener.IEvaluateCallback;
import educate.fenrorex.common.listener.ISynthesisAudioCallback;
import educate.fenrorex.common.listener.ITranslateLangCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.AudioPlaybackManager;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.ImageUtils2;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.RxUtils;
import educate.dosmono.common.widget.PopupMenuBuilder;
import educate.dosmono.common.widget.RecordDialogManager;
import educate.dosmono.common.widget.imagepicker.bean.ImageItem;
import educate.dosmono.common.widget.imagepicker.ui.ImageGridActivity;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatDetailsPresenter2 extends BasePresenter<IChatDetailsContract.View> implements IChatMessageCallback,
        IChatDetailsContract.Presenter {

    /**
     * Simple class name, used as the log tag for the save results logged after each send.
     */
    private static final String TAG = ChatDetailsPresenter2.class.getSimpleName();
    /**
     * Id of the open session. For group chats this is the group's room id, because getChatTitle
     * and sendGroupMessage look the group up by it. Each path compares it with a stored entity's
     * session id before adding a row, so only this session's messages enter the list.
     */
    private String sessionId;
    /**
     * Selects the send path and the query codes. 1 looks up a user, 2 looks up a group and uses
     * the CHATGROUP codes, and 3 sends without any lookup. Any other value makes sendMessage do
     * nothing and getChatTitle emit no title.
     */
    private int chatType;
    /**
     * Rows of the message list in view order. History pages are inserted at the front and new or
     * received messages are appended. Indices passed to the view refer to this list, so each
     * change to it is paired with a view notification at the same index.
     */
    private ArrayList<ChatEntity> chatEntities = new ArrayList<>();
    /**
     * Filled by getChatTitle's lookup when chatType is 2.
     */
    private GroupEntity groupEntity;
    /**
     * Filled by getChatTitle when chatType is 1. The NameHolder subscription reads its nickname as
     * the fallback title.
     */
    private UserEntity userEntity;
    /**
     * Course language id in text form, read once in loadSession and stamped on every outgoing text
     * message.
     */
    private String languageId;
    /**
     * Index in chatEntities of the audio row now marked as playing, or -1 when none is. togglePlay
     * and the player callbacks keep at most one row marked by clearing the old index before
     * setting a new one.
     */
    private int playingPosition = -1;
    /**
     * Paste-preview dialog, kept as a field so its own buttons can dismiss it.
     */
    private OutsideTouchDialog chatDialog;
    /**
     * Notice state for the group, read from preferences under the session id. It is a state word,
     * a slash, then the text, for example "unread/Bring the workbook". updateGroupNotice shows the
     * banner only while the word is "unread", and openGroupAnnouncement rewrites it to
     * "readed/...".
     */
    private String groupNotice;

    private final EvaluationModel evaluateModel;
    private final SpeechSynthesizer2 synthesisModel;
    /**
     * Created lazily by the first translation and shared by doTranslate and
     * translateAndSynthesize. Each of them sets its own callback on it just before starting a
     * request.
     */
    private Translator translator;
    private final TranslateModel translateModel;
    /**
     * Result dialog for follow-read scoring, created the first time evaluateFollowRead gets a
     * result and reused after that.
     */
    private RecordDialogManager resultDialog;
    /**
     * Subscription to NameHolder events made in the constructor and disposed in onDestroy.
     */
    private final Disposable busSubscription;
    /**
     * The listener registered by the latest loadSession. It is kept so that a later load or
     * onDestroy can remove the same instance.
     */
    private SessionKeyManager.SessionKeyListener sessionKeyListener;
    /**
     * Performs history loading, record saving and sending. Its message callback is this presenter.
     */
    private ChatDetailsModel chatModel;

    /**
     * Creates the evaluation, synthesis and translation helpers and registers this presenter as
     * chatModel's callback, so send, receive and reconnection events arrive here. It also
     * subscribes to NameHolder events on the main thread to retitle the view. An empty name falls
     * back to userEntity's nickname, so getChatTitle must have run for a single chat by the time
     * such an event arrives.
     */
    @SuppressLint("CheckResult")
    public ChatDetailsPresenter2(Context context, IChatDetailsContract.View view) {
        super(context, view);
        evaluateModel = new EvaluationModel(mContext);
        synthesisModel = new SpeechSynthesizer2(mContext);
        translateModel = new TranslateModel(mContext);
        chatModel = new ChatDetailsModel();
        chatModel.setMessageCallback(this);
        busSubscription = RxBus.getInstance().toObservable(NameHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NameHolder>() {
                    @Override
                    public void accept(NameHolder nameHolder) throws Exception {
                        mView.setTitle(TextUtils.isEmpty(nameHolder.getName()) ?
                                userEntity.getNickname() : nameHolder.getName());
                    }
                });
    }

    /**
     * 进入聊天界面调用，设置该会话是已读状态
     * @param sessionId 会话id，对于群聊传入groupId
     */
    public void loadSession(String sessionId, int chatType) {
        // Both fields are set before the listener is registered, because the listener and every
        // later send read them.
        this.sessionId = sessionId;
        this.chatType = chatType;
        // One listener per presenter: an earlier load's listener goes, and onDestroy removes it.
        SessionKeyManager.getInstance().removeListener(sessionKeyListener);
        // The listener marks a row as FAIL when a session key arrives for this session and the
        // key's message id matches that row. It then asks the view to refresh on the main thread.
        SessionKeyManager.getInstance().addListener(sessionKeyListener = new SessionKeyManager.SessionKeyListener() {
            @Override
            public void onSessionKey(SessionKey sessionKey) {
                // The presenter's field is read here, not the method argument, so after a later
                // loadSession with another id, keys are matched against the newer session.
                if (TextUtils.isEmpty(ChatDetailsPresenter2.this.sessionId)
                        || !sessionKey.sessionId.equals(ChatDetailsPresenter2.this.sessionId)) {
                    return;
                }
                for (ChatEntity entity : chatEntities) {
                    // Ids are compared with compareTo == 0, and the loop stops at the first
                    // matching row, so a duplicate id further down is left unchanged.
                    if (entity.getMessageId().compareTo(sessionKey.messageId) == 0) {
                        entity.setMessageState(SendState.FAIL.getValue());
                        if (mView != null) {
                            mView.refreshDataOnMainThread();
                        }
                        break;
                    }
                }
            }
        });
        //在这里标记该会话已读
        ChatSessionHelper.updateUnreadCount(this.sessionId, "0");
        // Converted to text once here. sendText copies this value into each TextMessageBean.
        languageId = String.valueOf(CourseHelper.getLanguageId(mContext));
        // Both calls start loads that report back through callbacks. The history callback and the
        // title callback each update the view independently, in whichever order they finish.
        getHistoryChat(this.sessionId);
        getChatTitle(this.sessionId);
        // Only group sessions (type 2) have a notice banner.
        if (this.chatType == 2) {
            updateGroupNotice(this.sessionId);
        }
    }

    /**
     * 更新群公告
     */
    private void updateGroupNotice(String sessionId) {
        // The preference key is the session id itself, so each group keeps its own notice state.
        groupNotice = PrefsUtil.getStringValue(mContext, sessionId);
        // The banner is hidden when nothing is stored or when the first slash-separated part is
        // anything other than "unread". For example, "readed/Exam on Monday" hides it.
        if (TextUtils.isEmpty(groupNotice)
                || !groupNotice.split("/")[0].equals("unread")) {
            mView.showGroupNotice(false, "");
        } else {
            // A stored value with no text after the state word, such as "unread" or "unread/"
            // (split drops the trailing empty part), yields one part, and the banner is left as it
            // was.
            if (groupNotice.split("/").length > 1) {
                // A limit of 2 keeps any slashes inside the notice text. For example, "unread/a/b"
                // shows "a/b" after the localized label and a full-width colon.
                mView.showGroupNotice(true, AppUtil.getString4(R.string.message_group_anno) + "："
                        + groupNotice.split("/", 2)[1]);
            }
        }
    }

    /**
     * 打开相机/相册
     */
    public void launchImagePicker() {
        // Request code 2 routes the picker's result to the multi-image branch of onActivityResult.
        Intent intent = new Intent(mContext, ImageGridActivity.class);
        mView.launchActivityForResult(intent, 2);
    }

    /**
     * Wraps the typed text in a TextMessageBean with the course language and picks the group or
     * single text query by chatType. It sends as a new message, so the saved row is appended to
     * the list.
     */
    public void sendText(String content) {
        TextMessageBean bean = new TextMessageBean();
        bean.setSourceDate(content);
        bean.setLanguage(languageId);
        IMProtocal protocal = MessageFactory.createProtocal(sessionId,
                chatType == 2 ?
                        ImQueryCode.CHATGROUP_TEXT : ImQueryCode.CHAT_TEXT, bean);
        sendMessage(protocal, false);
    }

    /**
     * A null protocal means a new image, built from imagePath. A given protocal (from
     * resendMessage) is sent as it is and imagePath is not read. The resend flag decides whether a
     * row is appended after saving.
     */
    public void sendImage(String imagePath, IMProtocal protocal, boolean resend) {
        if (protocal == null) {
            ImageMessageBean bean = new ImageMessageBean();
            bean.setImageUrl(imagePath);
            protocal = MessageFactory.createProtocal(sessionId,
                    chatType == 2 ?
                            ImQueryCode.CHATGROUP_IMAGE : ImQueryCode.CHAT_IMAGE, bean);
        }
        sendMessage(protocal, resend);
    }

    /**
     * A missing or zero-length recording is deleted and reported to the user, and nothing is saved
     * or sent. The new bean sets both the local and remote audio URL to the local path;
     * resendMessage later checks for an "http" prefix on the remote one. When a protocal is passed
     * in, that protocal is sent and this bean is not attached to it.
     */
    public void sendAudio(String sourceData, String audioPath, int duration, IMProtocal protocal,
                          boolean resend) {
        File file = new File(audioPath);
        if (!file.exists() || file.length() == 0) {
            mView.showMessage(R.string.message_record_failed);
            FileUtils2.deletePath(audioPath);
            return;
        }
        AudioMessageBean bean = new AudioMessageBean();
        bean.setLocalAudioUrl(audioPath);
        bean.setAudioUrl(audioPath);
        bean.setDuration(duration);
        bean.setSourceData(sourceData);
        if (protocal == null) {
            protocal = MessageFactory.createProtocal(sessionId,
                    chatType == 2 ?
                            ImQueryCode.CHATGROUP_AUDIO : ImQueryCode.CHAT_AUDIO, bean);
        }
        sendMessage(protocal, resend);
    }

    /**
     * Shows loading, asks chatModel for the session's stored messages, and hides loading in
     * onFinish.
     */
    @SuppressLint("CheckResult")
    @Override
    public void getHistoryChat(String sessionId) {
        mView.showLoading();
        chatModel.getHistoryChat(sessionId, new BaseDataCallback<List<ChatEntity>>() {
            @Override
            public void onSuccess(List<ChatEntity> chatEntities) {
                if (!chatEntities.isEmpty()) {
                    // The page is inserted at index 0 so older history stays above existing rows.
                    // For example, rows [m5, m6] plus a page [m1..m4] become [m1..m6]. An empty
                    // page leaves the list untouched.
                    ChatDetailsPresenter2.this.chatEntities.addAll(0, chatEntities);
                }
                if (mView != null) {
                    // The view receives only this page, not the whole list.
                    mView.refreshData(chatEntities);
                }
            }

            @Override
            public void onFail(String err) {
                LogUtils.e(err);
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void getChatTitle(final String sessionId) {
        // The lambda performs the lookup and emits one title, which RxUtils.subscribeWithCallback
        // hands to onSuccess. The subscription is tracked by addDisposable.
        addDisposable(RxUtils.subscribeWithCallback(new BaseDataCallback<String>() {
            @Override
            public void onSuccess(String title) {
                mView.setTitle(title);
            }

            @Override
            public void onFinish() {
                LogUtils.d("");
            }
        }, p -> {
            // For a single chat, the memo name is preferred over the nickname, and a user missing
            // from UserDb gives an empty title. The lookup also stores userEntity for the
            // NameHolder fallback.
            if (chatType == 1) {
                //单聊
                userEntity = UserDb.findUser(sessionId);
                if (userEntity != null) {
                    p.onNext(TextUtils.isEmpty(userEntity.getMemoname()) ?
                            userEntity.getNickname() : userEntity.getMemoname());
                } else {
                    p.onNext("");
                }
            } else if (chatType == 2) {
                //群聊
                groupEntity = GroupQuery.findGroupByRoomId(sessionId);
                // A group title is the room name, or empty when the group is not stored. A
                // chatType outside 1 and 2 emits nothing.
                if (groupEntity != null) {
                    p.onNext(groupEntity.getRoomName());
                } else {
                    p.onNext("");
                }
            }
        }));
    }

    /**
     * Network availability is read once, here, and carried through the chosen path. Without a
     * network the record is still saved, in FAIL state, so the row appears and can be resent.
     */
    private void sendMessage(IMProtocal protocal, boolean resend) {
        boolean isAvailable = NetworkUtils2.isNetworkAvailable(mContext);
        // Used for types 1 and 3 only. The group path works out its own state, because a
        // non-member's message also fails.
        int state = isAvailable ? SendState.SENDING.getValue() : SendState.FAIL.getValue();
        if (chatType == 1) {
            //单聊
            sendFriendMessage(protocal, resend, isAvailable, state);
        } else if (chatType == 2) {
            //群聊
            sendGroupMessage(protocal, resend, isAvailable);
        } else if (chatType == 3) {
            //点对点
            persistAndSendSingle(protocal, resend, isAvailable, state);
        }
    }

    /**
     * Marks the protocal with setPersonage(1) before saving it. Sending follows only after the
     * save callback and only when the network was available. On a new send the stored entity is
     * appended and the list scrolls to the bottom.
     */
    private void persistAndSendSingle(final IMProtocal protocal, final boolean resend,
                                      final boolean isAvailable, int state) {
        protocal.setPersonage(1);
        chatModel.saveChatRecord(protocal, state,
                new BaseDataCallback<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        if (isAvailable) {
                            chatModel.sendMessage(ImType.typeOfValue(ImType.TYPE_CHAT.getValue()),
                                    protocal);
                        }
                        // The save callback's count decides the log line. A value above 0 logs
                        // that the record was updated, and 0 logs that nothing changed.
                        LogUtils.i(TAG, (aLong > 0 ? "更新聊天记录成功" : "聊天记录没有更新"));
                        // A resend already has its row, which resendMessage updated in place.
                        // Appending here would show the message twice.
                        if (!resend) {
                            ChatEntity entity = ChatEntityQuery.findById(protocal.getMessageId());
                            // The entity is read back by message id, and only a row of the open
                            // session is appended.
                            if (entity != null && sessionId.equals(entity.getSessionId())) {
                                chatEntities.add(entity);
                                mView.notifyItemAdd(entity);
                            }
                            scrollToBottom();
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    @SuppressLint("CheckResult")
    private void sendGroupMessage(final IMProtocal protocal, final boolean resend, final boolean isAvailable) {
        addDisposable(RxUtils.subscribeWithCallback(new BaseDataCallback<GroupEntity>() {
            @Override
            public void onSuccess(GroupEntity groupEntity) {
                if (groupEntity != null) {
                    boolean isInRoom = false;
                    List<GroupMemberEntity> groupMemberEntities = groupEntity.getGroupMembers();
                    for (GroupMemberEntity gme : groupMemberEntities) {
                        if (String.valueOf(gme.getMonoid()).equals(mView.getUserEntity().getMonoId())) {
                            isInRoom = true;
                            break;
                        }
                    }
                    // Sending needs both a network and membership. For example, a network but no
                    // membership saves the record as FAIL without sending it.
                    int state = isAvailable && isInRoom ? SendState.SENDING.getValue()
                            : SendState.FAIL.getValue();
                    // A final copy of the loop's result, so the save callback can read it.
                    final boolean isMember = isInRoom;
                    chatModel.saveChatRecord(protocal, state,
                            new BaseDataCallback<Long>() {
                                @Override
                                public void onSuccess(Long aLong) {
                                    if (isAvailable && isMember) {
                                        chatModel.sendMessage(ImType.typeOfValue(ImType.TYPE_CHATGROUP.getValue()),
                                                protocal);
                                    }
                                    LogUtils.i(TAG, (aLong > 0 ? "更新聊天记录成功" : "聊天记录没有更新"));
                                    if (!resend) {
                                        ChatEntity entity = ChatEntityQuery.findById(protocal.getMessageId());
                                        if (entity != null && sessionId.equals(entity.getSessionId())) {
                                            chatEntities.add(entity);
                                            mView.notifyItemAdd(entity);
                                        }
                                        scrollToBottom();
                                    }
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                }
            }

            @Override
            public void onFinish() {

            }
        }, p -> {
            GroupEntity groupEntity = GroupQuery.findGroupByRoomId(sessionId);
            if (groupEntity != null) {
                p.onNext(groupEntity);
            } else {
                p.onError(new Exception("未查询到群信息"));
            }
        }));
    }

    /**
     * Looks up the friend in UserDb and converts the result to a UserBean. The relationship value
     * then decides between a normal send and a saved failure with a not-friend prompt. A user
     * missing from UserDb emits an error, which is only logged.
     */
    private void sendFriendMessage(final IMProtocal protocal, final boolean resend,
                                   final boolean isAvailable, final int state) {
        addDisposable(RxUtils.subscribeWithCallback(new BaseDataCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean user) {
                // Only relationship values "3" and "6" take the normal path of saving with the
                // passed state and sending when the network was available. Any other value is
                // saved as FAIL.
                if ("3".equals(user.getRelationship()) || "6".equals(user.getRelationship())) {
                    //关系链正常添加
                    chatModel.saveChatRecord(protocal, state, new BaseDataCallback<Long>() {
                        @Override
                        public void onSuccess(Long aLong) {
                            if (isAvailable) {
                                chatModel.sendMessage(ImType.typeOfValue(ImType.TYPE_CHAT.getValue()),
                                        protocal);
                            }
                            LogUtils.i(TAG, (aLong > 0 ? "更新聊天记录成功" : "聊天记录没有更新"));
                            if (!resend) {
                                ChatEntity entity = ChatEntityQuery.findById(protocal.getMessageId());
                                if (entity != null && sessionId.equals(entity.getSessionId())) {
                                    chatEntities.add(entity);
                                    mView.notifyItemAdd(entity);
                                }
                                scrollToBottom();
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {
                    // On a new message the failed record is saved, its row is appended, and the
                    // prompt shows the friend's monoid.
                    if (!resend) {
                        chatModel.saveChatRecord(protocal, SendState.FAIL.getValue(), new BaseDataCallback<Long>() {
                            @Override
                            public void onSuccess(Long aLong) {
                                LogUtils.i(TAG, (aLong > 0 ? "更新聊天记录成功" : "聊天记录没有更新"));
                                ChatEntity entity = ChatEntityQuery.findById(protocal.getMessageId());
                                if (entity != null && sessionId.equals(entity.getSessionId())) {
                                    chatEntities.add(entity);
                                    mView.notifyItemAdd(entity);
                                }
                                //弹窗提示对方不是自己好友
                                mView.showNotMyFriend(user.getMonoid() + "");
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    } else {
                        // On a resend the row already exists. The record is saved as FAIL without
                        // a callback, and the whole list is refreshed instead of a row being
                        // added.
                        chatModel.saveChatRecord(protocal, SendState.FAIL.getValue(), null);
                        //弹窗提示对方不是自己好友
                        mView.showNotMyFriend(user.getMonoid() + "");
                        mView.refreshDataOnMainThread();
                    }
                }
            }

            @Override
            public void onFail(String err) {
                LogUtils.e(err);
            }

            @Override
            public void onFinish() {

            }
        }, p -> {
                    // This lambda supplies the single UserBean that onSuccess receives.
                    UserEntity userEntity = UserDb.findUser(sessionId);
                    if (userEntity != null) {
                        p.onNext(toUserBean(userEntity));
                    } else {
                        p.onError(new Exception("未查询到好友信息"));
                    }
                }
        ));
    }

    /**
     * Needs a network. Without one it shows an error and leaves the row as it was. Otherwise it
     * marks the row SENDING in place, rebuilds the protocal from the stored entity, and reparses
     * the stored content by query type. Every branch ends in sendMessage with resend true, so no
     * second row is appended.
     */
    public void resendMessage(ChatEntity entity, int position) {
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            return;
        } else {
            entity.setMessageState(SendState.SENDING.getValue());
            chatEntities.set(position, entity);
            mView.notifyItemChanged(position);
        }
        IMProtocal protocal = MessageFactory.createProtocal(entity);
        String query = entity.getQuery();
        // 文字
        if (query.equals(ImQueryCode.CHAT_TEXT.getQuery())
                || query.equals(ImQueryCode.CHATGROUP_TEXT.getQuery())) {
            // Text content is parsed from the stored JSON and set back on the rebuilt protocal.
            TextMessageBean msgBean = JSON.parseObject(entity.getContent(), TextMessageBean.class);
            protocal.setContent(msgBean);
            sendMessage(protocal, true);
        }
        // 图片
        else if (query.equals(ImQueryCode.CHAT_IMAGE.getQuery())
                || query.equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())) {
            // An image with no content or no URL cannot be resent. The user is told, and the row
            // stays marked SENDING.
            ImageMessageBean msgBean = JSON.parseObject(entity.getContent(), ImageMessageBean.class);
            if (msgBean == null || TextUtils.isEmpty(msgBean.getImageUrl())) {
                mView.showMessage(R.string.message_chat_image_failed);
                return;
            }
            protocal.setContent(msgBean);
            //发图片之前已经上传了
            if (msgBean.getImageUrl().startsWith("http")) {
                // An "http" URL means the image is already online, so the protocal is sent
                // directly. A local path such as a file under the app's storage goes through
                // sendImage, which also ends in sendMessage, because a protocal is passed.
                sendMessage(protocal, true);
            } else {
                sendImage(msgBean.getImageUrl(), protocal, true);
            }
        }
        // 音频
        else if (query.equals(ImQueryCode.CHAT_AUDIO.getQuery())
                || query.equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())) {
            // Audio needs its local file path. Without one the user is told and nothing is sent.
            AudioMessageBean msgBean = JSON.parseObject(entity.getContent(), AudioMessageBean.class);
            if (msgBean == null || TextUtils.isEmpty(msgBean.getLocalAudioUrl())) {
                mView.showMessage(R.string.message_chat_audio_failed);
                return;
            }
            protocal.setContent(msgBean);
            //发音频之前已经上传了
            if (msgBean.getAudioUrl().startsWith("http")) {
                // An "http" remote URL is sent directly. Otherwise sendAudio checks that the local
                // file still exists and is not empty before sending.
                sendMessage(protocal, true);
            } else {
                sendAudio(msgBean.getSourceData(), msgBean.getLocalAudioUrl(), msgBean.getDuration(), protocal, true);
            }
        }
    }

    /**
     * Emits once after a 100 ms delay on the io scheduler, then on the main thread moves the view
     * to the last index. With an empty list that index is -1.
     */
    @SuppressLint("CheckResult")
    private void scrollToBottom() {
        addDisposable(Observable.just(true)
                .delay(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (mView != null) {
                            mView.moveToPosition(chatEntities.size() - 1);
                        }
                    }
                }));
    }

    /**
     * 发消息成功回调
     */
    @Override
    public void onSendMessageCallback(int code, IMProtocal protocal) {
        // Finds the first row whose message id equals the sent protocal's, marks it SUCCESS, and
        // stores the protocal's content as JSON in it. Then it refreshes only that row. A message
        // not in the list, for example one from another session, changes nothing.
        for (int i = 0; i < chatEntities.size(); i++) {
            ChatEntity entity = chatEntities.get(i);
            if (entity.getMessageId().compareTo(protocal.getMessageId()) != 0) {
                continue;
            }
            entity.setMessageState(SendState.SUCCESS.getValue());
            entity.setContent(JSON.toJSONString(protocal.getContent()));
            if (mView != null) {
                mView.notifyItemChanged(i);
            }
            break;
        }
    }

    /**
     * 接收消息回调
     */
    @Override
    public void onRecerveMessageCallback(int code, final IMProtocal protocal) {
        //群内昵称修改
        if (chatType == 2
                && protocal.getQuery().equals(ImQueryCode.GROUP_MINE_NICKNAME_CHANGE.getQuery())) {
            // A group nickname change carries no message row of its own, so the whole list is
            // redrawn instead.
            mView.refreshDataOnMainThread();
            return;
        }
        // The received message is read back from storage by id. Messages that are not stored, or
        // that belong to another session, are ignored.
        final ChatEntity entity = ChatEntityQuery.findById(protocal.getMessageId());
        if (entity == null || !sessionId.equals(entity.getSessionId())) {
            return;
        }
        // The open session stays at zero unread. The Stub event tells bus subscribers to reload
        // the session list.
        ChatSessionHelper.updateUnreadCount(sessionId, "0");
        //刷新chatsession
        RxBus.getInstance().post(new Stub());
        // The lambda emits the row index of this message, or -1. An existing row is replaced and
        // redrawn, for example when a stored message is updated. A new one is appended, shown and
        // scrolled to.
        addDisposable(RxUtils.subscribeWithCallback(new BaseDataCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if (integer != -1) {
                    //列表中已存在，刷新
                    if (mView != null) {
                        chatEntities.set(integer, entity);
                        mView.notifyItemChanged(integer);
                    }
                } else {
                    chatEntities.add(entity);
                    if (mView != null) {
                        mView.notifyItemAdd(entity);
                    }
                    scrollToBottom();
                }
            }

            @Override
            public void onFinish() {

            }
        }, p -> {
            // A linear scan by message id. -1 stays when no row matches.
            int position = -1;
            for (int i = 0; i < chatEntities.size(); i++) {
                ChatEntity ce = chatEntities.get(i);
                //更新当前接收到的消息
                if (ce.getMessageId().compareTo(entity.getMessageId()) == 0) {
                    position = i;
                    break;
                }
            }
            p.onNext(position);
        }));
    }

    /**
     * After a reconnect, every row still in SENDING state goes through resendMessage. That method
     * only replaces items at the same index, so the loop's indices stay valid.
     */
    @Override
    public void onReconnectionSuccessfulCallback() {
        //重连成功，重新发送未发送成功的消息
        for (int i = 0; i < chatEntities.size(); i++) {
            ChatEntity entity = chatEntities.get(i);
            if (entity.getMessageState() == SendState.SENDING.getValue()) {
                resendMessage(entity, i);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatModel != null) {
            chatModel.onDestroy();
        }
        if (evaluateModel != null) {
            evaluateModel.onDestroy();
        }
        if (synthesisModel != null) {
            synthesisModel.destroy();
        }
        if (translator != null) {
            translator.destroy();
        }
        if (translateModel != null) {
            translateModel.onDestroy();
        }
        if (busSubscription != null && !busSubscription.isDisposed()) {
            busSubscription.dispose();
        }
        SessionKeyManager.getInstance().removeListener(sessionKeyListener);
    }

    @Override
    public void onStop() {
        // Playback stops before the base class handles the stop, so audio does not continue after
        // the screen leaves the foreground.
        AudioPlaybackManager.getInstance().stopPlayback();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String path = data.getStringExtra("result_path");
                    RxUtils.subscribeWithCallback(new BaseDataCallback<String>() {
                        @Override
                        public void onSuccess(String res) {
                            sendImage(res, null, false);
                        }

                        @Override
                        public void onFail(String err) {
                            LogUtils.e("onFail:" + err);
                            super.onFail(err);
                            // If compression fails, the original photo is sent instead.
                            sendImage(path, null, false);
                        }

                        @Override
                        public void onFinish() {

                        }
                    }, p -> {
                        p.onNext(ImageUtils2.compressIfLarge(mContext, path));
                    });
                }
                break;
            case 2:
                if (data != null) {
                    final ArrayList<String> paths = new ArrayList<>();
                    // The picked items' paths are collected in the order the picker returned them.
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    for (ImageItem image : images) {
                        paths.add(image.path);
                    }
                    if (paths.size() > 0) {
                        RxUtils.subscribeWithCallback(new BaseDataCallback<String>() {
                            // Counts images already handed to sendImage, so a failure can resume
                            // from the right place. For example, with three paths, if the second
                            // compression fails after the first was sent, sentCount is 1 and paths
                            // two and three are sent uncompressed.
                            private int sentCount;

                            @Override
                            public void onSuccess(String res) {
                                sentCount++;
                                sendImage(res, null, false);
                            }

                            // On failure the original of every path not yet sent is sent.
                            @Override
                            public void onFail(String err) {
                                super.onFail(err);
                                for (String path : paths.subList(sentCount, paths.size())) {
                                    sendImage(path, null, false);
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        }, p -> {
                            // Paths are compressed and emitted one by one in order. An exception
                            // stops the stream at that path, and onFail resumes from there.
                            for (String path : paths) {
                                p.onNext(ImageUtils2.compressIfLarge(mContext, path));
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the long-press menu and maps the tapped index back to an action. The labels depend on
     * the message's age (interval), on whether the current user sent it, and on its type. Each
     * click branch must match the order the labels were added in.
     */
    public void showMessageMenu(View view, final int position, long interval, boolean isSelf, final ChatEntity entity ,
                                int mHeight,int mWidth) {
        List<String> menu = new ArrayList<>();
        boolean canTranslate = false;
        boolean audio = false;
        boolean showCopy = true;
        // Translation is offered only for text or audio sent by someone other than the signed-in
        // user. Audio also hides the copy item.
        if (entity.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())
                || entity.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())
                || entity.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())
                || entity.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())) {
            if (!entity.getFromAccount().equals(mView.getUserEntity().getMonoId())) {
                canTranslate = true;
            } else {
                canTranslate = false;
            }
        }
        if (entity.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())
                || entity.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())) {
            audio = true;
            showCopy = false;
        }
        final boolean isAudio = audio;
        final boolean translatable = canTranslate;
        // The threshold is 1000 * 60 * 2 = 120000 ms. Messages older than two minutes get no
        // recall item, and newer own messages do. For example, an interval of 90000 adds the
        // recall item first.
        if (interval > 1000 * 60 * 2) {
            if (isSelf) {
                menu.add("删除");
            } else if (isAudio) {
                menu.add("删除");
                menu.add("翻译");
                menu.add("转文字");
            } else if (canTranslate) {
                menu.add("删除");
                menu.add("翻译");
            } else {
                menu.add("删除");
            }
            // The older-message menu uses the localized copy label, while the newer-message menu
            // adds a literal label.
            if (showCopy) {
                menu.add(mContext.getString(R.string.message_copy));
            }
            String[] strings = new String[menu.size()];
            menu.toArray(strings);

            PopupMenuBuilder.create(mContext).builder.anchor(view, position).items(strings).size(mHeight, mWidth)
                    .textSize(16).cancelable(false).padding(20, 20, 20, 20)
                    .setListener(new PopupMenuBuilder.PopupMenuItemListener() {
                                     @Override
                                     public void onItemClick(View view, int backViewId, int position1) {
                                         // Own older messages show [delete] or [delete, copy], so
                                         // 0 deletes and 1 copies. For others, 0 deletes, 1
                                         // translates or copies, and 2 converts audio or copies.
                                         // For example, an incoming text shows [delete, translate,
                                         // copy], and a tap on 2 copies.
                                         if (isSelf) {
                                             if (position1 == 0) {
                                                 deleteMessage(entity, position);
                                             } else if (position1 == 1) {
                                                 copyMessage(entity);
                                             }
                                         } else if (position1 == 0) {
                                             deleteMessage(entity, position);
                                         } else if (position1 == 1) {
                                             if (translatable) {
                                                 translateMessage(entity, position);
                                             } else {
                                                 copyMessage(entity);
                                             }
                                         } else if (position1 == 2) {
                                             if (isAudio){
                                                 convertToText(entity,position);
                                             }else {
                                                 copyMessage(entity);
                                             }

                                         }
                                     }
                                 }
                    ).show();

        } else {
            if (isSelf) {
                menu.add("撤回");
                menu.add("删除");
            } else if (isAudio) {
                menu.add("删除");
                menu.add("翻译");
                menu.add("转文字");
            } else if (canTranslate) {
                menu.add("删除");
                menu.add("翻译");
            } else {
                menu.add("删除");
            }
            if (showCopy) {
                menu.add("复制");
            }
            String[] strings = new String[menu.size()];
            menu.toArray(strings);
            PopupMenuBuilder.create(mContext).builder.anchor(view, position).items(strings).size(mHeight, mWidth)
                    .textSize(14).cancelable(false).padding(20, 20, 20, 20)
                    .setListener(new PopupMenuBuilder.PopupMenuItemListener() {
                                     @Override
                                     public void onItemClick(View view, int backViewId, int position1) {
                                         // 撤回
                                         if (isSelf) {
                                             // Own newer messages list recall first, so every
                                             // later action is shifted by one index, for example
                                             // [recall, delete, copy].
                                             if (position1 == 0) {
                                                 recallMessage(entity, position);
                                             } else if (position1 == 1) {
                                                 deleteMessage(entity, position);
                                             } else if (position1 == 2) {
                                                 copyMessage(entity);
                                             }
                                         } else {
                                             // Incoming messages use the same layout in both age
                                             // ranges, because no recall item is added for them.
                                             if (position1 == 0) {
                                                 deleteMessage(entity, position);
                                             } else if (position1 == 1) {
                                                 if (translatable) {
                                                     translateMessage(entity, position);
                                                 } else {
                                                     copyMessage(entity);
                                                 }
                                             } else if (position1 == 2) {
                                                 if (isAudio){
                                                     convertToText(entity,position);
                                                 }else {
                                                     copyMessage(entity);
                                                 }
                                             }
                                         }
                                     }
                                 }
                    ).show();
        }
    }

    /**
     * Parses the stored JSON into the bean matching the query and passes it on. Other types do
     * nothing.
     */
    private void translateMessage(ChatEntity entity, int position) {
            if (entity.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())
                    || entity.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())) {
                //翻译语音
                AudioMessageBean bean = JSON.parseObject(entity.getContent(), AudioMessageBean.class);
                translateContent(entity, bean, position);
            } else if (entity.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())
                    || entity.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())) {
                //翻译文字
                TextMessageBean bean = JSON.parseObject(entity.getContent(), TextMessageBean.class);
                translateContent(entity, bean, position);
            }
    }

    /**
     * Text copies the source text. Images copy the stored URL or local path, if the content
     * parses. Other types copy nothing.
     */
    private void copyMessage(ChatEntity entity) {
        ClipboardManager cmb;
        //复制文字
        if (entity.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())
                || entity.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())) {
            TextMessageBean textBean = JSON.parseObject(entity.getContent(), TextMessageBean.class);
            cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null, "" + textBean.getSourceDate()));
        } else if (entity.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())
                        || entity.getQuery().equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())) {
                    //复制图片路径
                    cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ImageMessageBean bean = JSON.parseObject(entity.getContent(), ImageMessageBean.class);
                    if (bean != null) {
                        cmb.setPrimaryClip(ClipData.newPlainText(null, bean.getImageUrl()));
                    }
        }
    }

    /**
     * 翻译
     */
    private void translateContent(ChatEntity entity, Object content, int position) {
        // A null bean, for example unparsable JSON, is dropped. Audio without recognised text is
        // first recognised from its local file through translateModel. The recognised text is
        // stored in the bean, and then doTranslate runs. A missing file shows an error instead.
        if (content == null) {
            return;
        }
        if (content instanceof AudioMessageBean) {
            AudioMessageBean bean = (AudioMessageBean) content;
            if (TextUtils.isEmpty(bean.getSourceData())) {
                //同步识别文字，如果文字为空，则需要先识别文字再翻译
                String audioPath = bean.getLocalAudioUrl();
                if (TextUtils.isEmpty(audioPath) || !FileUtils2.fileExists(audioPath)) {
                    if (mView != null) {
                        mView.showMessage("语音文件不存在");
                    }
                    return;
                }
                translateModel.onStart("language_en", audioPath,
                        new ICallback() {
                            @Override
                            public void onResult(String str) {
                                bean.setSourceData(str);
                                doTranslate(entity, bean, position);
                            }

                            @Override
                            public void onError(int errCode, String error) {
                                if (mView != null) {
                                    mView.showMessage("翻译失败");
                                }
                            }
                        });
            } else {
                doTranslate(entity, bean, position);
            }
        } else if (content instanceof TextMessageBean) {
            doTranslate(entity, (TextMessageBean) content, position);
        }
    }

    /**
     * Takes the source text from the bean and translates it with the shared Translator. On a
     * non-empty result it writes the translation into the bean, replaces the in-memory entity's
     * content with the bean's JSON, and redraws the row. An empty source or result shows a failure
     * message.
     */
    private void doTranslate(final ChatEntity entity, final Object content, final int position) {
        String sourceData = "";
        if (content instanceof AudioMessageBean) {
            sourceData = ((AudioMessageBean) content).getSourceData();
        } else if (content instanceof TextMessageBean) {
            sourceData = ((TextMessageBean) content).getSourceDate();
        }
        final String source = sourceData;
        if (!TextUtils.isEmpty(source)) {
            if (translator == null) {
                translator = new Translator(mContext);
            }
            translator.setCallback(new ITranslateLangCallback() {
                @Override
                public void onTranslateError(int code, int requetFlag) {
                    mView.showMessage("翻译失败");
                }

                @Override
                public void onTranslateResult(int requetFlag, String result) {
                    if (!TextUtils.isEmpty(result)) {
                        if (content instanceof AudioMessageBean) {
                            AudioMessageBean bean = (AudioMessageBean) content;
                            // showType 1 becomes 3, and any other value becomes 2. Together with
                            // convertToText, which turns 2 into 3 and anything else into 1,
                            // converting and translating in either order ends at 3. For example, 0
                            // becomes 2 after translating and 3 after converting.
                            bean.setShowType(bean.getShowType() == 1 ? 3 : 2);
                            bean.setTargetData(result);
                            bean.setSourceData(source);
                            entity.setContent(JSON.toJSONString(content));
                        } else if (content instanceof TextMessageBean) {
                            ((TextMessageBean) content).setTargetDate(result);
                            entity.setContent(JSON.toJSONString(content));
                        }
                        mView.notifyItemChanged(position);
                    } else {
                        mView.showMessage("翻译失败");
                    }
                }
            });
            translator.start(99, source, 3, 0);
        } else {
            mView.showMessage("翻译失败");
        }
    }

    /**
     * 语音转文字
     */
    private void convertToText(final ChatEntity entity, final int position) {
        // Shows recognised text for an audio row. Text already in the bean is shown at once by
        // changing showType. Otherwise the local file is recognised first and the result is stored
        // in the bean. In both cases only the in-memory entity's content is rewritten and the row
        // redrawn.
        final AudioMessageBean bean = JSON.parseObject(entity.getContent(), AudioMessageBean.class);
        if (bean == null) {
            if (mView != null) {
                mView.showMessage("转换文字失败");
            }
            return;
        }
        LogUtils.i("显示转文字：" + bean.getSourceData());
        if (!TextUtils.isEmpty(bean.getSourceData())) {
            // For example, a row with showType 2 becomes 3 and one with 0 becomes 1.
            bean.setShowType(bean.getShowType() == 2 ? 3 : 1);
            entity.setContent(JSON.toJSONString(bean));
            if (mView != null) {
                mView.notifyItemChanged(position);
            }
        } else {
            String audioPath = bean.getLocalAudioUrl();
            if (TextUtils.isEmpty(audioPath) || !FileUtils2.fileExists(audioPath)) {
                if (mView != null) {
                    mView.showMessage("语音文件不存在");
                }
                return;
            }
            translateModel.onStart("language_en", audioPath,
                    new ICallback() {
                        @Override
                        public void onResult(String str) {
                            bean.setSourceData(str);
                            // The same showType step as above, applied only after recognition
                            // succeeds.
                            bean.setShowType(bean.getShowType() == 2 ? 3 : 1);
                            entity.setContent(JSON.toJSONString(bean));
                            if (mView != null) {
                                mView.notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onError(int errCode, String error) {
                            if (mView != null) {
                                mView.showMessage("转换文字失败");
                            }
                        }
                    });
        }
    }

    /**
     * 撤回消息
     */
    private void recallMessage(final ChatEntity entity, final int position) {
        // Needs a network. The lambda builds a recall protocal that carries the original message
        // id and sends it with resend true, so no new row is added. It then switches the in-memory
        // entity's query to the recall code and updates the session's last message. The recalled
        // row is redrawn on success.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            return;
        }
        addDisposable(RxUtils.subscribeWithCallback(new BaseDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean flag) {
                AppUtil.showToast(AppUtil.getString4(R.string.recall_success));
                mView.notifyItemChanged(position);
            }

            @Override
            public void onFinish() {

            }
        }, p -> {
            // The recall code follows chatType, and any type other than 2 uses the single-chat
            // code.
            IMProtocal protocal = MessageFactory.createProtocal(entity.getSessionId(),
                    chatType != 2 ? ImQueryCode.CHAT_MSG_RECALL
                            : ImQueryCode.CHATGROUP_MSG_RECALL,
                    entity.getMessageId());
            sendMessage(protocal, true);
            entity.setQuery(chatType != 2 ?
                    ImQueryCode.CHAT_MSG_RECALL.getQuery()
                    : ImQueryCode.CHATGROUP_MSG_RECALL.getQuery());
            updateLastMessage(entity);
            p.onNext(true);
        }));
    }

    /**
     * 删除消息
     */
    private void deleteMessage(final ChatEntity entity, final int position) {
        // The lambda deletes the stored entity, removes it from chatEntities, and updates the
        // session's last message. Then the row at position is removed from the view, and a Stub
        // event asks subscribers to reload the session list.
        addDisposable(RxUtils.subscribeWithCallback(new BaseDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean flag) {
                mView.notifyItemDelete(position);
                RxBus.getInstance().post(new Stub());
            }

            @Override
            public void onFinish() {

            }
        }, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> p) throws Exception {
                DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().delete(entity);
                // Removal is by object, so the in-memory list shrinks by the same row the view
                // deletes at position.
                chatEntities.remove(entity);
                //更新最近会话和其last message
                updateLastMessage(entity);
                p.onNext(true);
            }
        }));
    }

    /**
     * 更新最近会话
     */
    private void updateLastMessage(ChatEntity entity) {
        // Sets the session-list entry's newest message to the last row of chatEntities. With an
        // empty list it uses an empty text message and the deleted entity's sender. A session with
        // no stored list entry is left alone.
        ChatEntity lastEntity = null;
        if (chatEntities.size() > 0) {
            lastEntity = chatEntities.get(chatEntities.size() - 1);
        }
        MessageListEntiry messageListEntiry = DaoManager.getInstance(AppUtil.getContext())
                .getMessageListEntityDao().queryBuilder()
                .where(MessageListEntiryDao.Properties.sessionId.eq(entity.getSessionId())).build().unique();
        if (messageListEntiry == null) {
            return;
        }
        if (lastEntity != null) {
            messageListEntiry.setNewestMsg(lastEntity.getContent());
            messageListEntiry.setQuery(lastEntity.getQuery());
            messageListEntiry.setFromUser(lastEntity.getFromAccount());
        } else {
            // The placeholder is an empty TextMessageBean serialized to JSON, with the text query
            // code chosen by chatType.
            TextMessageBean bean = new TextMessageBean();
            bean.setSourceDate("");
            messageListEntiry.setNewestMsg(JSONObject.toJSONString(bean));
            messageListEntiry.setQuery(chatType != 2 ?
                    ImQueryCode.CHAT_TEXT.getQuery()
                    : ImQueryCode.CHATGROUP_TEXT.getQuery());
            messageListEntiry.setFromUser(entity.getFromAccount());
        }
        DaoManager.getInstance(AppUtil.getContext()).getMessageListEntityDao().update(messageListEntiry);
    }

    /**
     * 图片粘贴内容预览
     */
    public void showPastePreview(final String content) {
        // mContext must be an Activity, because the layout inflater is taken from it.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view_chat = inflater.inflate(R.layout.dialog_pictrue_paste, null);
        ImageView pictureImg = view_chat.findViewById(R.id.iv_pictrue);
        Button cancleBtn = view_chat.findViewById(R.id.btn_cancle);
        Button sendBtn = view_chat.findViewById(R.id.btn_send);
        // The preview loads the pasted content as an image source.
        ImageLoaderUtil.displayImage(mContext, content, pictureImg);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatDialog.dismiss();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send closes the dialog, then sends the pasted content as a new image.
                chatDialog.dismiss();
                sendImage(content, null, false);
            }
        });
        chatDialog = new OutsideTouchDialog(mContext, 270, 315,
                view_chat, R.style.dialog);
        // FLAG_ALT_FOCUSABLE_IM is set on the dialog window, which changes how it interacts with
        // the input method.
        chatDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        chatDialog.setCanceledOnTouchOutside(false);
        chatDialog.show();
    }

    /**
     * 打开拍照
     */
    public void openCamera() {
        // Opens the camera screen by its action string, without crop and with the album allowed.
        // Request code 1 makes onActivityResult read "result_path" from the result.
        Intent intent = new Intent("com.fenrorex.educate.children.main.activity.camera.CameraPhotoActivity");
        intent.putExtra("params_has_crop", false);
        intent.putExtra("params_has_album", true);
        mView.launchActivityForResult(intent, 1);
    }

    /**
     * 翻译并合成语音
     */
    public void translateAndSynthesize(final String source, String language, int type,
                                       final int source_lang, final int target_lang) {
        // The same lazily created Translator as in doTranslate is reused.
        if (translator == null) {
            translator = new Translator(mContext);
        }
        // Translates source between the given language codes and passes a non-empty result to
        // synthesizeSpeech. An empty result does nothing, and an error shows a failure message.
        // The language and type parameters are not read.
        translator.setCallback(new ITranslateLangCallback() {
            @Override
            public void onTranslateError(int code, int requetFlag) {
                if (mView != null) {
                    mView.showMessage("翻译失败");
                }
            }

            @Override
            public void onTranslateResult(int requetFlag, String result) {
                if (!TextUtils.isEmpty(result)) {
                    synthesizeSpeech(source, result);
                }
            }
        });
        translator.start(99, source, source_lang, target_lang);
    }

    /**
     * 合成语音
     *
     * @param text   原文
     * @param target 译文
     */
    private void synthesizeSpeech(final String text, final String target) {
        // Writes the synthesized translation to a new mp3 file in the audio directory. On success,
        // the view gets the saved path with both the original and the translated text, and a
        // synthesis error is ignored.
        final String audioPath = FileUtils2.createFile(StoragePaths.audioDir,
                FileUtils2.generateFileName("mp3"));
        synthesisModel.start(1, target, 3, audioPath, false);
        synthesisModel.setCallback(new ISynthesisAudioCallback() {
            @Override
            public void onSynthesisResult(int requestFlag, int result, String savePath) {
                mView.compositeSuccess(savePath, text, target);
            }

            @Override
            public void onSynthesisError(int requestFlag, int result) {

            }
        });
    }


    /**
     * 评分并发送照读音频
     */
    public void evaluateFollowRead(final String text, final String audioPath, final int duration) {
        // Scores the user's reading of text as an English sentence and saves a wav copy to a new
        // file. It shows the scores and, on a pass, sends the recording as an audio message whose
        // source data is the text. The loading indicator is hidden on both result and error.
        mView.showLoading(R.string.text_is_evaluation);
        EvaluateBody requestBody = new EvaluateBody();
        requestBody.setAudioPath(audioPath);
        requestBody.setText(text);
        requestBody.setDuration(duration);
        requestBody.setCategory("category_sentence");
        requestBody.setLanguage("language_en");
        requestBody.setSave(true);
        requestBody.setSavePath(FileUtils2.createFile(
                StoragePaths.audioDir, FileUtils2.generateWavName()));

        evaluateModel.evaluate(requestBody);
        evaluateModel.setCallback(new IEvaluateCallback() {
            @Override
            public void onResult(EvaluateResult result) {
                mView.hideLoading();
                // A sentence result shows fluency, integrity and accuracy. Any other category
                // shows pronunciation in place of accuracy.
                if (!TextUtils.isEmpty(result.category) &&
                        "category_sentence".equals(result.category)) {
                    mView.showMessage("总分:" + (int) (result.total_score) + "    流利性:"
                            + (int) (result.fluency) + "\n完整性:" + (int) (result.integrity)
                            + "  准确性:" + (int) (result.accuracy));
                } else {
                    mView.showMessage("总分:" + (int) (result.total_score) + "    发音:"
                            + (int) (result.pron) + "\n完整性:" + (int) (result.integrity)
                            + "  流利性:" + (int) (result.fluency));
                }

                // Pass or fail is decided by CourseHelper, with 70.0 passed as the threshold.
                boolean isSuccess = CourseHelper.isPassEvaluation(result.total_score, 70.0F);

                String resultMsg = "";
                if (isSuccess) {
                    resultMsg = "跟读正确\n已发送给对方，等待回应";
                } else {
                    resultMsg = "跟读错误\n再读一遍";
                }

                if (isSuccess) {
                    // The recording at audioPath is sent, not the evaluator's saved copy. It goes
                    // through sendAudio as a new message, so an empty file is rejected there.
                    sendAudio(text, audioPath, duration, null, false);
                    if (resultDialog == null) {
                        resultDialog = new RecordDialogManager(mContext);
                    }
                    resultDialog.showFollowResult(1, resultMsg);
                } else {
                    if (resultDialog == null) {
                        resultDialog = new RecordDialogManager(mContext);
                    }
                    resultDialog.showFollowResult(0, resultMsg);
                }
                mView.followReadCallback(isSuccess);
            }

            @Override
            public void onError(int errorCode, String category) {
                mView.hideLoading();
                mView.showMessage("评分出错，请再试一次");
            }
        });
    }

    /**
     * Collects every audio row not sent by the signed-in user, keyed by its index in chatEntities.
     * Filtering runs on the io scheduler and the listener gets the whole set on the main thread
     * after completion. An error is only logged, and the listener is not called.
     */
    @SuppressLint("CheckResult")
    private void loadUnreadAudio(final BaseDataCallback<SparseArray<ChatEntity>> listener) {
        final SparseArray<ChatEntity> loadedSparseArray = new SparseArray<>();
        Flowable.just(chatEntities)
                .flatMap(new Function<List<ChatEntity>, Publisher<ChatEntity>>() {
                    @Override
                    public Publisher<ChatEntity> apply(List<ChatEntity> entities) throws Exception {
                        return Flowable.fromIterable(entities);
                    }
                })
                .filter(new Predicate<ChatEntity>() {
                    @Override
                    public boolean test(ChatEntity entity) {
                        // The sender id is compared as text with the signed-in user's monoid, and
                        // only the single and group audio query codes pass.
                        return !String.valueOf(entity.getFromAccount()).equals(mView.getUserEntity().getMonoId())
                                && (entity.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())
                                || entity.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        listener.onSuccess(loadedSparseArray);
                        listener.onFinish();
                    }
                })
                .subscribe(new Consumer<ChatEntity>() {
                    @Override
                    public void accept(ChatEntity entity) throws Exception {
                        // Finds the row index by message id. An id with no matching row keeps
                        // index 0.
                        int postion = 0;
                        for (int i = 0; i < chatEntities.size(); i++) {
                            ChatEntity chatEntity = chatEntities.get(i);
                            if (entity.getMessageId().compareTo(chatEntity.getMessageId()) == 0) {
                                postion = i;
                                break;
                            }
                        }
                        loadedSparseArray.put(postion, entity);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable.getMessage());
                    }
                });
    }

    /**
     * 播放/暂停
     */
    public void togglePlay(final int position, final ChatEntity entity) {
        // Tapping the row that is playing stops it and clears its mark. Any other tap starts
        // playback of the tapped row. When that row is UNREAD, playback also gets every incoming
        // audio row from loadUnreadAudio.
        if (position == playingPosition && playingPosition != -1) {
            chatEntities.get(playingPosition).setPlaying(false);
            mView.notifyItemChanged(playingPosition);
            AudioPlaybackManager.getInstance().stopPlayback();
            playingPosition = -1;
        } else {
            final SparseArray<ChatEntity> selectedSparseArray = new SparseArray<>(1);
            selectedSparseArray.append(position, entity);
            // For an unread row, playback starts only after loadUnreadAudio reports, so a load
            // error means nothing plays.
            if (entity.getMessageState() == SendState.UNREAD.getValue()) {
                loadUnreadAudio(new BaseDataCallback<SparseArray<ChatEntity>>() {
                    @Override
                    public void onSuccess(final SparseArray<ChatEntity> audioArray) {
                        AudioPlaybackManager.getInstance().playAudio(mContext, selectedSparseArray, audioArray, true);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } else {
                AudioPlaybackManager.getInstance().playAudio(mContext, selectedSparseArray, null, true);
            }
            // The callback's status is the row index now playing, or -1. The index is used
            // directly on chatEntities, so the list must not change shape while audio plays.
            AudioPlaybackManager.getInstance().setPlayerCallback(new IPlayerCallback() {
                @Override
                public void onPlayerStarted(int status) {
                    // The previously marked row is cleared first, so only one row shows as
                    // playing.
                    if (playingPosition != -1) {
                        chatEntities.get(playingPosition).setPlaying(false);
                        mView.notifyItemChanged(playingPosition);
                    }
                    playingPosition = status;
                    if (status != -1) {
                        ChatEntity entity = chatEntities.get(status);
                        // Starting playback of an unread row marks it READ in memory.
                        if (entity.getMessageState() == SendState.UNREAD.getValue()) {
                            entity.setMessageState(SendState.READ.getValue());
                        }
                        entity.setPlaying(true);
                        mView.notifyItemChanged(status);
                    }
                }

                @Override
                public void onPlayerFinished(int status) {
                    // Finishing clears the finished row's mark. A status of -1 changes nothing.
                    if (mView == null || status == -1) {
                        return;
                    } else {
                        chatEntities.get(status).setPlaying(false);
                        mView.notifyItemChanged(status);
                        playingPosition = -1;
                    }
                }

                @Override
                public void onPlayerFailure(int status, int error) {
                    // On failure the row recorded in playingPosition is cleared, whatever index
                    // the player reports.
                    if (playingPosition == -1 || mView == null) {
                        return;
                    } else {
                        chatEntities.get(playingPosition).setPlaying(false);
                        mView.notifyItemChanged(playingPosition);
                        playingPosition = -1;
                    }
                }
            });
        }
    }

    /**
     * 查看群公告
     */
    public void openGroupAnnouncement() {
        // Marks the notice as read before opening the announcement screen, so updateGroupNotice
        // hides the banner next time. For example, "unread/Exam on Monday" is stored as
        // "readed/Exam on Monday", and a value with no text becomes "readed/".
        if (!TextUtils.isEmpty(groupNotice)) {
            String content = "";
            if (groupNotice.split("/").length > 1) {
                content = groupNotice.split("/", 2)[1];
            }
            PrefsUtil.putStringValue(mContext, sessionId, "readed/" + content);
        }
        // The announcement screen opens even when no notice is stored.
        GroupAnnouncementActivity.start(mContext, sessionId, 1);
    }

    public void release() {
        // 暂无操作
    }

    /**
     * Called when a teacher chat has no history; the teacher chat's presenter loads the class
     * progress here.
     */
    public void onEmptyCallback() {
    }

    /**
     * Copies the stored user's fields into a UserBean for the relationship check in
     * sendFriendMessage. The username gets "@" appended, so "abc" becomes "abc@".
     */
    private UserBean toUserBean(UserEntity entity) {
        UserBean userBean = new UserBean();
        userBean.setUsername(entity.getUsername() + "@");
        userBean.setMonoid(entity.getMonoid());
        userBean.setAvatar(entity.getAvatar());
        userBean.setNickname(entity.getNickname());
        userBean.setSex(entity.getSex());
        userBean.setIntro(entity.getIntro());
        userBean.setRelationship(entity.getRelationship());
        userBean.setAdr(entity.getAdr());
        userBean.setBirthdate(entity.getBirthdate());
        userBean.setCreationDate(entity.getCreationDate());
        userBean.setMemoname(entity.getMemoname());
        return userBean;
    }
}
