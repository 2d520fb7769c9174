/*
 * Looks up one user or one group on the server by keyword and emits the match as a plain Object,
 * so the caller has to tell the two apart. A searchType of 0 searches users; any other value
 * searches groups. Each new search disposes the previous one before starting, and onDestroy
 * disposes the current one.
 */
package com.fenrorex.educate.message.chat.model;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.model.GroupInfoBean;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.ISearchContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */

public class SearchModel implements ISearchContract.Model {

    private Disposable disposable;

    @Override
    public void search(final String keyword, final int searchType, BaseDataCallback<Object> callback) {
        // Cancelling first stops a slower earlier search from delivering after a newer one.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                //根据不同账号进行判断，如果是0就是用户搜索，谁都能搜，如果是1,就是群搜索
                if (searchType == 0) {
                    // The keyword is sent as the only id in the list, and only the first user
                    // returned is emitted.
                    List<String> monoIds = new ArrayList<>();
                    monoIds.add(keyword);
                    // "3" is passed to searchUser as given.
                    UserInfoBean userInfoBean = IMClient.searchUser("3", monoIds);
                    if (null != userInfoBean) {
                        List<UserBean> res = userInfoBean.getContent();
                        if (res != null && res.size() > 0) {
                            e.onNext(userInfoBean.getContent().get(0));
                        } else {
                            // An empty result and a null reply raise the same localized
                            // user-not-found error.
                            e.onError(new Exception(AppUtil.getString4(R.string.message_user_does_not_exist)));
                        }
                    } else {
                        e.onError(new Exception(AppUtil.getString4(R.string.message_user_does_not_exist)));
                    }
                } else {
                    // The keyword is used directly as the group query, and the bean's content is
                    // emitted as it is.
                    GroupInfoBean groupInfoBean = IMClient.queryGroup(keyword);
                    if (null != groupInfoBean) {
                        e.onNext(groupInfoBean.getContent());
                    } else {
                        e.onError(new Exception(AppUtil.getString4(R.string.message_group_does_not_exist)));
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Disposing the current search means its callback no longer fires after the owner is
        // destroyed.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
