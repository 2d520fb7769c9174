/*
 * Backs a chat screen. The constructor subscribes to three RxBus event types on the main thread
 * and relays them to messageCallback. sendMessage registers session keys and hands the protocol to
 * IMManager, getHistoryChat pages stored messages, and saveChatRecord writes one protocol to the
 * chat table. Send results arrive as ProtocalItem events; each is saved with a SUCCESS or FAIL
 * state and forwarded only after that save finishes. All subscriptions, including history and save
 * work, go into one CompositeDisposable that onDestroy clears.
 */
package com.fenrorex.educate.message.chat.model;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.data.ChatEntityQuery;
import com.fenrorex.asmack.data.MessageConverter;
import com.fenrorex.asmack.data.SessionKeyManager;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.holder.ProtocalEnvelope;
import com.fenrorex.asmack.holder.ProtocalItem;
import com.fenrorex.asmack.holder.Sentinel;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.listener.IChatMessageCallback;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.SessionKey;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.chat.contract.IChatDetailsContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.IMManager;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

import java.util.List;

public class ChatDetailsModel implements IChatDetailsContract.Model {

    private static final String TAG = ChatDetailsModel.class.getSimpleName();

    /**
     * Stays null until setMessageCallback is called. Every relay checks it, so any event received
     * while it is null is dropped, not queued.
     */
    private IChatMessageCallback messageCallback;

    /**
     * Paging state shared across getHistoryChat calls. The first call loads page 1 and each later
     * call moves to the next page; nothing here resets it.
     */
    private boolean firstLoad = true;

    private int pageNo = 1;

    /**
     * Holds the three bus subscriptions and every history and save subscription. Adding still
     * works after onDestroy, because clear leaves the container usable.
     */
    private CompositeDisposable disposables;

    public ChatDetailsModel() {

        disposables = new CompositeDisposable();

        // The switch to the main thread comes before flatMap, so saveChatRecord is started from
        // the main thread for each ProtocalItem.
        disposables.add(RxBus.getInstance().toObservable(ProtocalItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<ProtocalItem, ObservableSource<ProtocalItem>>() {
                    @Override
                    public ObservableSource<ProtocalItem> apply(ProtocalItem item) throws Exception {
                        // This inner source emits the item only from the save callback's onFinish,
                        // so forwarding waits on the database write.
                        return new ObservableSource<ProtocalItem>() {
                            @Override
                            public void subscribe(Observer<? super ProtocalItem> observer) {
                                IMProtocal p = item.getProtocal();
                                // An id of 0 is stored with SUCCESS and also refreshes the session
                                // key. Any other id is stored with FAIL.
                                if (item.getId() == 0) {
                                    // The key pairs this message id with the recipient, so the
                                    // session for toUser now points at this message.
                                    SessionKey newSessionKey = new SessionKey(p.getMessageId(), p.getToUser());
                                    SessionKeyManager.getInstance().updateSessionKey(newSessionKey);
                                    saveChatRecord(p, SendState.SUCCESS.getValue(), new BaseDataCallback() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            // The value is the Long returned by
                                            // ChatEntityQuery.saveChat. A positive number is
                                            // logged as updated; zero or less is logged as not
                                            // updated.
                                            handleSaveResult((Long) o);
                                        }

                                        public void handleSaveResult(Long saveResult) {
                                            LogUtils.i(TAG, saveResult > 0 ? "更新聊天记录成功" : "聊天记录没有更新");
                                        }

                                        @Override
                                        public void onFail(String msg) {
                                            LogUtils.i(TAG, "聊天记录更新失败");
                                        }

                                        @Override
                                        public void onFinish() {
                                            // The item is emitted here, not in onSuccess, so it
                                            // reaches messageCallback once onFinish runs, whether
                                            // or not the save succeeded.
                                            observer.onNext(item);
                                        }
                                    });
                                } else {
                                    //发送失败更新状态
                                    saveChatRecord(p, SendState.FAIL.getValue(), new BaseDataCallback() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            handleSaveResult((Long) o);
                                        }

                                        public void handleSaveResult(Long saveResult) {
                                            LogUtils.i(TAG, saveResult > 0 ? "更新聊天记录成功" : "聊天记录没有更新");
                                        }

                                        @Override
                                        public void onFail(String msg) {
                                            LogUtils.i(TAG, "聊天记录更新失败");
                                        }

                                        @Override
                                        public void onFinish() {
                                            observer.onNext(item);
                                        }
                                    });
                                }
                            }
                        };
                    }
                })
                .subscribe((protocalItem) -> {
                    if (messageCallback != null) {
                        // The item's own id is passed on, so listeners see 0 for a send stored as
                        // SUCCESS and the other id for one stored as FAIL.
                        messageCallback.onSendMessageCallback(protocalItem.getId(), protocalItem.getProtocal());
                    }
                }, (throwable) -> LogUtils.e(throwable.getMessage())));

        disposables.add(RxBus.getInstance().toObservable(ProtocalEnvelope.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((protocalEnvelope) -> {
                    if (messageCallback != null) {
                        // Only envelopes with id 0 are relayed. Any other envelope is ignored
                        // without logging.
                        if (protocalEnvelope.getId() == 0) {
                            messageCallback.onRecerveMessageCallback(protocalEnvelope.getId(), protocalEnvelope.getProtocal());
                        }
                    }
                }, (throwable) -> LogUtils.e(throwable.getMessage())));

        disposables.add(RxBus.getInstance().toObservable(Sentinel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((sentinel) -> {
                    if (messageCallback != null) {
                        // The Sentinel payload is not read. Each one fires the reconnection
                        // callback.
                        messageCallback.onReconnectionSuccessfulCallback();
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // clear disposes every held subscription. The size check only skips the call when nothing
        // was ever added.
        if (disposables != null && disposables.size() > 0) {
            disposables.clear();
        }
    }

    @Override
    public void sendMessage(ImType imType, IMProtocal protocal) {

        // Two keys are registered before the send starts. updateSessionKey uses the protocol's
        // message id; addSessionKey uses the id of the SENDING IMMessages built from the same
        // protocol.
        SessionKey newSessionKey = new SessionKey(protocal.getMessageId(), protocal.getToUser());
        SessionKeyManager.getInstance().updateSessionKey(newSessionKey);

        // The converted message is used here only for its message id.
        IMMessages imMessages = MessageConverter.toIMMessages(protocal, SendState.SENDING);

        SessionKey sessionKey = new SessionKey(imMessages.getMessageId(), protocal.getToUser());
        SessionKeyManager.getInstance().addSessionKey(sessionKey);

        //发送消息
        IMManager.getInstance().sendMessage(imType, protocal, new BaseDataCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean aBoolean) {
                handleSendResult(aBoolean);
            }

            public void handleSendResult(Boolean sendResult) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String msg) {
                if (messageCallback != null) {
                    // The FAIL state value goes in the id argument, where the bus path passes the
                    // ProtocalItem id.
                    messageCallback.onSendMessageCallback(SendState.FAIL.getValue(), protocal);
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void getHistoryChat(String sessionId, BaseDataCallback<List<ChatEntity>> callback) {

        disposables.add(RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<List<ChatEntity>>() {

            @Override
            public void subscribe(ObservableEmitter<List<ChatEntity>> emitter) {
                // The page is chosen inside subscribe, so it advances when the source runs, not
                // when getHistoryChat is called.
                if (firstLoad) {
                    pageNo = 1;
                    firstLoad = false;
                } else {
                    pageNo++;
                }
                emitter.onNext(ChatEntityQuery.listPage(pageNo, 40, sessionId));
            }
        }));


    }

    public void setMessageCallback(IChatMessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    /**
     * isSend carries a SendState value (SUCCESS or FAIL from the bus handler) and is stored as the
     * message state. The row uses the recipient as session id, and fastjson serializes the content
     * to JSON. The emitted value is what ChatEntityQuery.saveChat returns.
     */
    public void saveChatRecord(IMProtocal p, int isSend, BaseDataCallback<Long> callback) {

        disposables.add(RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) {

                ChatEntity chatEntity = new ChatEntity();
                chatEntity.setId(null);
                chatEntity.setQuery(p.getQuery());
                chatEntity.setFromAccount(p.getFromUser());
                chatEntity.setMessageId(p.getMessageId());
                chatEntity.setMessageState(isSend);
                chatEntity.setMessageTime(p.getSendTime());
                chatEntity.setSessionId(p.getToUser());
                chatEntity.setContent(JSON.toJSONString(p.getContent()));

                emitter.onNext(ChatEntityQuery.saveChat(chatEntity));

            }
        }));
    }


}
