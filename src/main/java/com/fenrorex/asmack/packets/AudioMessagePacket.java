/*
 * Processes voice messages. On receive it makes sure the sender is cached locally, as a user when
 * personage is 0 or as a teacher otherwise, and fetches and saves a missing profile from the
 * server. It then downloads the audio file on an IO thread. On the main thread it updates the chat
 * session, saves the message as unread and posts a ProtocalEnvelope plus a Stub on RxBus. On send
 * it saves the message as successfully sent and then updates the session.
 */
package com.fenrorex.asmack.packets;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.asmack.holder.ProtocalEnvelope;
import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.listener.ReceiveMessageListener;
import com.fenrorex.asmack.listener.SendMessageInterceptor;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.TeacherAsmackBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.msgbean.AudioMessageBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.FileNameHelper;
import com.fenrorex.asmack.util.LogUtil;
import com.fenrorex.asmack.util.ObjectUtil;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.asmack.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AudioMessagePacket implements PacketProcessor {
    
    /**
     * Exactly one of these two listener fields is set, depending on which constructor built the
     * processor.
     */
    private ReceiveMessageListener receiveListener;
    private SendMessageInterceptor sendListener;
    
    public AudioMessagePacket(ReceiveMessageListener receiveMessageListener) {
        receiveListener = receiveMessageListener;
    }
    
    public AudioMessagePacket(SendMessageInterceptor sendMessageListener) {
        sendListener = sendMessageListener;
    }
    
    
    @SuppressLint("CheckResult")
    @Override
    public void processPacket(IMProtocal message, boolean isReceive) {
        
        // Parsed for both directions; the receive path later puts this bean back on the packet so
        // later steps see an object instead of raw text.
        AudioMessageBean audioBean = JSON.parseObject(String.valueOf(message.getContent()),
                AudioMessageBean.class);
        if (isReceive) {
            // personage 0 routes to the user cache; every other value is treated as a teacher and
            // looked up through getTeacherDetail.
            if (message.getPersonage() == 0) {
                UserEntity userEntity = UserDb.findUser(message.getFromUser());
                if (userEntity == null) {
                    List<String> userlist = new ArrayList<>();
                    userlist.add(message.getFromUser());
                    UserInfoBean userBean = IMClient.searchUser(
                            "3", userlist);
                    // Only the first entry of the search result is saved; a null or empty result
                    // leaves the cache unchanged.
                    if (ObjectUtil.isNotEmpty(userBean) && userBean.getContent().size() > 0) {
                        UserDb.saveUserFromBean(userBean.getContent().get(0));
                    }
                }
            } else {
                TeacherEntity teacherEntity = TeacherDb.findTeacher(message.getFromUser());
                if (teacherEntity == null) {
                    TeacherAsmackBean teacherAsmackBean = IMClient.getTeacherDetail(message.getFromUser());
                    if (teacherAsmackBean != null) {
                        TeacherDb.saveTeacher(TeacherHelper.getTeacherEntity(teacherAsmackBean));
                    }
                }
            }
            // Set before the download starts, so the content is already the parsed bean even if
            // the download fails.
            message.setContent(audioBean);
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    // The extension is taken from the last dot in the URL, dot included. For
                    // example, ".../a/b.amr" yields ".amr", which is appended to the
                    // helper-derived file name. A URL without any dot makes lastIndexOf return -1,
                    // and substring then throws inside subscribe.
                    String audio = audioBean.getAudioUrl()
                            .substring(audioBean.getAudioUrl().lastIndexOf("."));
                    
                    // download the audio file into the local audio directory
                    OkHttpUtils.get()
                            .url(audioBean.getAudioUrl())
                            .build()
                            .execute(new FileCallBack(StorageUtil.getAudioDir(), FileNameHelper.getFileName(audioBean.getAudioUrl()) + audio) {
                                @Override
                                public void onError(okhttp3.Call call, Exception e, int id) {
                                    // Failure still emits a value (false), so the session and
                                    // message are saved, just without a local path.
                                    LogUtil.printConsole("dev,收到音频下载失败");
                                    emitter.onNext(false);
                                }
                                
                                @Override
                                public void onResponse(File response, int id) {
                                    LogUtil.printConsole("dev,收到音频下载成功" + response.getAbsolutePath());
                                    // The local path is stored on the same bean and the content is
                                    // reset, so the saved JSON carries both the remote and the
                                    // local location.
                                    audioBean.setLocalAudioUrl(response.getAbsolutePath());
                                    message.setContent(audioBean);
                                    emitter.onNext(true);
                                }
                                
                            });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        // The emitted Boolean arrives here on the main thread. The flag is passed
                        // on, but notifyAudioReceived runs the same steps for true and false.
                        @Override
                        public void accept(Object o) throws Exception {
                            notifyAudioReceived((Boolean) o);
                        }
                        
                        public void notifyAudioReceived(Boolean isSuccess) {
                            
                            // The session is updated before the message row is saved. The envelope
                            // built with 0 and the Stub then notify RxBus subscribers.
                            ChatSessionHelper.updateSession(message, true);
                            saveMessage(message, true, audioBean);
                            ProtocalEnvelope envelop = new ProtocalEnvelope(0, message);
                            RxBus.getInstance().post(envelop);
                            RxBus.getInstance().post(new Stub());
                            
                            
                        }
                        
                        
                    });
            
        } else {
            // Outgoing audio needs no download; the message is stored first, then the session is
            // refreshed.
            saveMessage(message, false, audioBean);
            
            ChatSessionHelper.updateSession(message, false);
        }
        
        
    }
    
    
    /**
     * Builds the stored row from the parsed bean, so received audio keeps its local path once
     * downloaded. The session id is the packet's toUser in both directions.
     */
    private void saveMessage(IMProtocal message, boolean isReceive, AudioMessageBean audioBean) {
        IMMessages chatMessage = new IMMessages();
        chatMessage.setContent(JSON.toJSONString(audioBean));
        chatMessage.setQuery(message.getQuery());
        chatMessage.setFromAccount(message.getFromUser());
        chatMessage.setMessageId(message.getMessageId());
        chatMessage.setMessageTime(message.getSendTime());
        chatMessage.setSessionId(message.getToUser());
        // Received messages start as UNREAD, sent ones as SUCCESS.
        if (isReceive) {
            chatMessage.setMessageState(SendState.UNREAD.getValue());
        } else {
            chatMessage.setMessageState(SendState.SUCCESS.getValue());
            
        }
        DaoManager.getInstance(AppContext.getContext()).saveChatMessage(chatMessage);
        
    }
    
}
