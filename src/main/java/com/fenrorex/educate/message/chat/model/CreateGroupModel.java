/*
 * Creates a chat room and caches it. On an io thread the room is created by name and its info is
 * read back. When the reply code is 8000 with content, the group is stored, a local
 * ROOM_CREATE_SUCCESS message is saved and the message list is updated. The raw createRoom reply
 * then goes to callback.onSuccess on the main thread, whether or not that caching happened. This
 * class uses its own Observer instead of RxUtils and keeps the Disposable from onSubscribe for
 * onDestroy.
 */
package com.fenrorex.educate.message.chat.model;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.MessageConverter;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.model.BaseBean;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.SingleGroupInfoBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.message.chat.contract.ICreateGroupContract;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.fenrorex.common.httprequest.RequestCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;

public class CreateGroupModel implements ICreateGroupContract.Model {

    private Disposable disposable;

    @Override
    public void createGroup(String roomName, final RequestCallback<String> callback) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter){
                // Only roomName varies between calls; the other three arguments are fixed.
                String repData = IMClient.createRoom("", Integer.MAX_VALUE, 1, roomName);
                // The createRoom reply itself is passed to getGroupInfo, not a room id.
                BaseBean baseBean = IMClient.getGroupInfo(repData);
                if (baseBean != null && baseBean.getCode() == 8000) {
                    SingleGroupInfoBean singleGroupInfoBean =
                            JSON.parseObject(baseBean.getBody().toString(), SingleGroupInfoBean.class);
                    if (singleGroupInfoBean != null && singleGroupInfoBean.getContent() != null) {
                        GroupBean groupBean = singleGroupInfoBean.getContent();
                        //缓存群组
                        DaoManager.getInstance(AppUtil.getContext()).insertGroup(groupBean);

                        //本地提示消息
                        IMProtocal createMsg = MessageFactory.createProtocal(repData, ImQueryCode.ROOM_CREATE_SUCCESS);
                        // The notice built from the reply is saved as SUCCESS first. Then the
                        // message list is updated from the same protocol with the false flag.
                        IMMessages imMessages = MessageConverter.toIMMessages(createMsg, SendState.SUCCESS);
                        DaoManager.getInstance(AppUtil.getContext()).saveChatMessage(imMessages);
                        DaoManager.getInstance(AppUtil.getContext()).updateMessageList(createMsg, false);
                    }
                }
                // Emitted on every path. If createRoom returns null, RxJava 2 rejects it and
                // onError passes the message to callback.onFailed.
                emitter.onNext(repData);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String)o);
                    }

                    public void handleResponse(String repData){
                        // onSuccess may throw JSONException. It is caught and printed here, so it
                        // never reaches onError.
                        try {
                            callback.onSuccess(repData);
                        } catch (JSONException e){
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After onFailed, onComplete is called directly, and it does nothing.
                        callback.onFailed(e.getMessage());
                        onComplete();
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    public void onDestroy() {
        // Only the subscription from the latest createGroup call is held, so this cannot dispose
        // earlier ones.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
