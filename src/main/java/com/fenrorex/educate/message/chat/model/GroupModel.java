/*
 * Searches the local group store by keyword inside RxUtils.subscribeWithCallback, which takes the
 * callback and the emitting source and returns the subscription that onDestroy later disposes. A
 * null search result becomes an error with a not-found message instead of an empty list.
 */
package com.fenrorex.educate.message.chat.model;

import com.fenrorex.asmack.data.GroupQuery;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.educate.message.chat.contract.IGroupContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * @des 查询群的ModelImpl
 */
public class GroupModel implements IGroupContract.Model {

    /**
     * Holds only the latest query's subscription; a new call overwrites it, so onDestroy reaches
     * just the most recent search.
     */
    private Disposable disposable;

    @Override
    public void queryMyGroup(final String keyword, BaseDataCallback<List<GroupEntity>> callback) {
        disposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<List<GroupEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<GroupEntity>> e) throws Exception {
                List<GroupEntity> result = GroupQuery.searchGroups(keyword);
                if (result != null) {
                    e.onNext(result);
                } else {
                    // Only a null result takes this path; an empty list is still emitted through
                    // onNext.
                    e.onError(new NullPointerException("未查询到相关群"));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
