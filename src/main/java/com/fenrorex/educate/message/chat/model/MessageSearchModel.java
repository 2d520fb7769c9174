/*
 * Searches local users and groups for a text and returns both as a two-element list of
 * MessageSearchBean. A searchType of 1 skips the group search, 2 skips the user search, and any
 * other value runs both.
 */
package com.fenrorex.educate.message.chat.model;

import com.fenrorex.asmack.data.GroupQuery;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.msgbean.MessageSearchBean;
import com.fenrorex.educate.message.chat.contract.IMessageSearchContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 消息搜索Model
 */
public class MessageSearchModel implements IMessageSearchContract.Model {

    /**
     * Holds only the last query's subscription, which onDestroy disposes.
     */
    private Disposable disposable;

    @Override
    public void queryMessageList(final String content, final int searchType, BaseDataCallback<List<MessageSearchBean>> callback) {
        disposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<List<MessageSearchBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MessageSearchBean>> e){
                // Always gets two entries: the first carries the users with null groups, the
                // second the groups with null users; for example, searchType 1 yields the matched
                // users followed by an empty group list.
                List<MessageSearchBean> result = new ArrayList<>();
                List<GroupEntity> groups = new ArrayList<>();
                if (searchType != 1) {
                    List<GroupEntity> groupEntities = GroupQuery.searchGroups(content);
                    // A null or empty result keeps the empty list created above, so the lists
                    // placed in the result are never null.
                    if (null != groupEntities && groupEntities.size() > 0) {
                        groups = new ArrayList<>(groupEntities);
                    }
                }
                List<UserEntity> users = new ArrayList<>();
                if (searchType != 2) {
                    List<UserEntity> userEntities = UserDb.searchUsers(content);
                    if (null != userEntities && userEntities.size() > 0) {
                        users = new ArrayList<>(userEntities);
                    }
                }
                result.add(new MessageSearchBean(users, null));
                result.add(new MessageSearchBean(null, groups));
                e.onNext(result);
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
