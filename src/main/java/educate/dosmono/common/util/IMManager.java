/*
 * Singleton MessageServiceConnector that routes outgoing IM protocol messages by their query code.
 * Text and control messages go straight to sendPacket. Image and audio messages first upload their
 * local file through EducationApi, then send with the returned remote URL. Every sent or received
 * message is reposted on RxBus as a Stub followed by a ProtocalItem or ProtocalEnvelope. closeXMPP
 * closes the connection, disposes pending uploads and clears the singleton, so the next
 * getInstance builds a fresh connector.
 */
package educate.dosmono.common.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.holder.ProtocalEnvelope;
import com.fenrorex.asmack.holder.ProtocalItem;
import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.AudioMessageBean;
import com.fenrorex.asmack.msgbean.ImageMessageBean;
import com.fenrorex.asmack.service.MessageServiceConnector;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.asmack.util.RxBus;

import educate.dosmono.common.bean.UploadBean;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.api.EducationApi;

import io.reactivex.disposables.Disposable;

import java.io.File;

public class IMManager extends MessageServiceConnector {

    private static final String TAG = IMManager.class.getSimpleName();

    /**
     * Volatile so double-checked locking in getInstance never hands another thread a partly built
     * instance; it holds the application context from AppUtil.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile IMManager mInstance;

    private EducationApi mHttpModel;

    /**
     * Latest upload subscriptions: image uploads in mDisposable, audio uploads in mDisposable1. A
     * new upload overwrites the reference, so onDestroy disposes only the most recent one of each
     * kind.
     */
    private Disposable mDisposable,mDisposable1;

    /**
     * A media URL beginning with this is treated as already uploaded, so the message is sent as it
     * is without a new upload.
     */
    private static final String PREFIX = "http";

    private IMManager() {
        super(AppUtil.getContext());
    }

    /**
     * Second null check inside the lock stops two threads that both saw null from each building a
     * connector.
     */
    public static IMManager getInstance(){

        if (mInstance == null) {
            synchronized (IMManager.class) {
                if (mInstance == null) {
                    mInstance = new IMManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The callback is only reached on the image and audio paths; a query outside all three groups
     * is dropped without sending and without calling back.
     */
    public void sendMessage(ImType type, final IMProtocal protocal,final BaseDataCallback<Boolean> callback){
        LogUtils.i(TAG,"msgtype------> "+type.getValue());
        // Text, card, group-event, recall, subscribe, friend-add and nickname queries need no
        // upload and are sent at once.
        if(protocal.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())||
                protocal.getQuery().equals(ImQueryCode.CHAT_VCARD.getQuery())||
                protocal.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())||
                protocal.getQuery().equals(ImQueryCode.NEW_MEMBER_JOIN.getQuery())||
                protocal.getQuery().equals(ImQueryCode.ROOMMASTER_TRAN.getQuery())||
                protocal.getQuery().equals(ImQueryCode.ROOM_APPLY.getQuery())||
                protocal.getQuery().equals(ImQueryCode.ROOM_REFUSE.getQuery())||
                protocal.getQuery().equals(ImQueryCode.ROOM_OUT.getQuery())||
                protocal.getQuery().equals(ImQueryCode.CHAT_MEMBER_OUT.getQuery())||
                protocal.getQuery().equals(ImQueryCode.CHATGROUP_MEMBER_OUT.getQuery())||
                protocal.getQuery().equals(ImQueryCode.ROOMMASTER_AGREE_APPLY.getQuery())||
                protocal.getQuery().equals(ImQueryCode.CHAT_MSG_RECALL.getQuery())||
                protocal.getQuery().equals(ImQueryCode.CHATGROUP_MSG_RECALL.getQuery())||
                protocal.getQuery().equals(ImQueryCode.SUBSCRIBE.getQuery())||
                protocal.getQuery().equals(ImQueryCode.UNSUBSCRIBE.getQuery())||
                protocal.getQuery().equals(ImQueryCode.UNSUBSCRIBLE.getQuery())||
                protocal.getQuery().equals(ImQueryCode.ROOMNAME_MODIFY.getQuery())||
                protocal.getQuery().equals(ImQueryCode.GROUP_NOTICE.getQuery())||
                protocal.getQuery().equals(ImQueryCode.INITADDFRIEND.getQuery())||
                protocal.getQuery().equals(ImQueryCode.PASSADDFRIEND.getQuery())||
                protocal.getQuery().equals(ImQueryCode.GROUP_MINE_NICKNAME_CHANGE.getQuery())){
            sendPacket(type,protocal);
        }else if(protocal.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())||
                protocal.getQuery().equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())){
            sendImageMsg(type,protocal,callback);
        }else if(protocal.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())||
                protocal.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())){
            sendAudioMsg(type,protocal,callback);
        }
    }

    @SuppressLint("CheckResult")
    private void sendAudioMsg(final ImType type, final IMProtocal protocal, final BaseDataCallback<Boolean> callback) {
        final AudioMessageBean audioMessageBean;
        // Content may already be a bean or may be its JSON text; the latter is parsed with
        // fastjson.
        if (protocal.getContent() instanceof AudioMessageBean) {
            audioMessageBean = (AudioMessageBean) protocal.getContent();
        } else {
            audioMessageBean = JSON.parseObject(String.valueOf(protocal.getContent()), AudioMessageBean.class);
        }
        // A non-empty URL starting with http was uploaded earlier, so the packet is sent directly
        // and the callback is not called.
        if (!TextUtils.isEmpty(audioMessageBean.getAudioUrl())){
            if (audioMessageBean.getAudioUrl().startsWith(PREFIX)){
                sendPacket(type,protocal);
                return;
            }
        }
        getHttpModel();
        // Uploads the local recording; the second argument is 1 for single chat and 2 for any
        // other type.
        mDisposable1=mHttpModel.uploadFile(LoginCache.getLogin().monoid,
                type == ImType.TYPE_CHAT ? 1 : 2,
                new File(audioMessageBean.getLocalAudioUrl()),
                new RequestCallback<UploadBean>() {
                    @Override
                    public void onSuccess(UploadBean uploadBean) {
                        // Remote URL is base plus path, e.g. base h/ and path a.amr give h/a.amr.
                        String audioUrl = uploadBean.getBody().getHttpUrl() + uploadBean.getBody().getFilePath();
                        audioMessageBean.setAudioUrl(audioUrl);
                        // Content is replaced by the bean so the sent packet carries the remote
                        // URL rather than the original JSON text.
                        protocal.setContent(audioMessageBean);
                        sendPacket(type,protocal);
                        if(callback!=null){
                            callback.onSuccess(true);
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        super.onFailed(code);
                        if(callback!=null){
                            // On failure nothing is sent and the callback gets false before
                            // onFinish.
                            callback.onSuccess(false);
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * 上传照片并发送消息
     *
     * @param type     单聊还是群聊
     * @param protocal 消息对象
     */
    @SuppressLint("CheckResult")
    private void sendImageMsg(final ImType type, final IMProtocal protocal,final BaseDataCallback<Boolean> callback) {
        final ImageMessageBean finalImageMessageBean;
        if (protocal.getContent() instanceof ImageMessageBean) {
            finalImageMessageBean = (ImageMessageBean) protocal.getContent();
        } else {
            finalImageMessageBean = JSON.parseObject(String.valueOf(protocal.getContent()), ImageMessageBean.class);
        }
        // Unlike audio there is no empty check, so getImageUrl must not be null; a local image
        // keeps its file path in imageUrl.
        if (finalImageMessageBean.getImageUrl().startsWith(PREFIX)){
            sendPacket(type,protocal);
            return;
        }

        getHttpModel();
         // The image URL itself is used as the local file path to upload.
         mDisposable=mHttpModel.uploadFile(LoginCache.getLogin().monoid,
                type == ImType.TYPE_CHAT ? 1 : 2,
                new File(finalImageMessageBean.getImageUrl()),
                new RequestCallback<UploadBean>() {
                    @Override
                    public void onSuccess(UploadBean uploadBean) {
                        String imageUrl = uploadBean.getBody().getHttpUrl() + uploadBean.getBody().getFilePath();
                        // The local path is overwritten by the remote URL before sending.
                        finalImageMessageBean.setImageUrl(imageUrl);
                        protocal.setContent(finalImageMessageBean);
                        sendPacket(type,protocal);
                        if(callback!=null){
                            callback.onSuccess(true);
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        super.onFailed(code);
                        if(callback!=null){
                            callback.onSuccess(false);
                            callback.onFinish();
                        }
                    }
                });
    }

    @Override
    public void sendPacket(ImType type, IMProtocal protocal){
        super.sendPacket(type,protocal);
    }

    /**
     * Called after the base class sends; the Stub is posted before the ProtocalItem, so
     * subscribers see that order.
     */
    @Override
    public void onSendMessage(int msgType, IMProtocal protocal) {
        super.onSendMessage(msgType, protocal);
        ProtocalItem protocalItem=new ProtocalItem(msgType,protocal);
        RxBus.getInstance().post(new Stub());
        RxBus.getInstance().post(protocalItem);
        LogUtils.i(TAG, "onSendMessage IMProtocal------> " + JSONObject.toJSONString(protocal));
    }

    /**
     * Same reposting as onSendMessage, wrapping incoming messages in ProtocalEnvelope.
     */
    @Override
    public void onRecerveMessage(int msgType, IMProtocal protocal) {
        super.onRecerveMessage(msgType, protocal);
        ProtocalEnvelope protocalEnvelop=new ProtocalEnvelope(msgType,protocal);
        RxBus.getInstance().post(new Stub());
        RxBus.getInstance().post(protocalEnvelop);
        LogUtils.i(TAG, "onRecerveMessage IMProtocal------> " + JSONObject.toJSONString(protocal));
    }

    /**
     * Creates the API client lazily on the first media upload and reuses it afterwards.
     */
    private void getHttpModel() {
        if (mHttpModel == null) {
            mHttpModel = new EducationApi();
        }
    }

    /**
     * Order matters: close the connection, dispose uploads, then null the singleton so getInstance
     * makes a new connector.
     */
    public void closeXMPP(){
        closeXmppConnect();
        onDestroy();
        mInstance = null;
    }

    /**
     * Disposes only live subscriptions; callbacks of a disposed upload are not delivered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mDisposable1 != null && !mDisposable1.isDisposed()) {
            mDisposable1.dispose();
        }
    }
}
