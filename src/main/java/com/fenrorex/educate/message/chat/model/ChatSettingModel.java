/*
 * Looks up one stored user by id through UserDb and emits it. Only the latest query's disposable
 * is kept, so onDestroy can cancel only the most recent lookup.
 */
package com.fenrorex.educate.message.chat.model;

import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.educate.message.chat.contract.IChatSettingContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class ChatSettingModel implements IChatSettingContract.Model {

    private Disposable disposable;

    @Override
    public void onDestroy() {
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void queryFriendInfo(String userId, BaseDataCallback<UserEntity> callback) {

        disposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) {
                // If findUser returns null, the RxJava 2 emitter rejects the null and signals an
                // error instead of a value.
                emitter.onNext(UserDb.findUser(userId));
            }
        });
    }
}
