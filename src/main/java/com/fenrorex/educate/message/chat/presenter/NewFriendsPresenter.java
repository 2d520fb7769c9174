/*
 * Pages through incoming friend requests, 100 at a time, and lets the user accept one.
 * getNewFriends sets the page number and fetches that page. The results are merged into the loaded
 * list, which is cleared when page 1 arrives, and a page shorter than 100 marks the end.
 * agreeAddFriend asks the model to pass one request, then updates that entity and notifies the
 * view.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;

import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.educate.message.chat.contract.INewFriendsContract;
import com.fenrorex.educate.message.chat.model.NewFriendsModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsPresenter extends BasePresenter<INewFriendsContract.View>
        implements INewFriendsContract.Presenter {

    /**
     * Page number starting at 1: a fresh load resets it and a load-more increments it before the
     * request.
     */
    private int page = 1;

    private NewFriendsModel model = new NewFriendsModel();

    /** The requests of the pages loaded so far: a further page is shown after them. */
    private final List<UserEntity> loaded = new ArrayList<>();

    public NewFriendsPresenter(Context context, INewFriendsContract.View view) {
        super(context, view);
    }

    @Override
    public void getNewFriends(boolean isMore) {
        if (!isMore) {
            page = 1;
        } else {
            page++;
        }

        model.queryNewFriends(page, 100, new BaseDataCallback() {

            @Override
            public void onSuccess(Object body) {
                refreshFriends((List<UserEntity>) body);
            }

            public void refreshFriends(List<UserEntity> userEntities) {

                // Must equal the size passed to queryNewFriends. A page of 37 is the last one, but
                // a full page of 100 leaves isLastPage false, so one more request may come back
                // empty.
                final int pageSize = 100;
                boolean isLastPage = false;
                if (userEntities.size() < pageSize) {
                    isLastPage = true;
                }
                // Page 1 replaces the earlier results instead of adding to them.
                if (page == 1) {
                    loaded.clear();
                }
                loaded.addAll(userEntities);
                // The same list instance goes to the view on every refresh.
                mView.refresh(loaded, isLastPage);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void loadFirstPage() {
        // Passes true, so the counter is incremented before the request; on a new presenter that
        // makes it go from 1 to 2.
        getNewFriends(true);
    }

    @Override
    public void agreeAddFriend(String roomId, final UserEntity friend, final String reason, final String remark) {
        mView.showLoading();
        model.passAddFriend(roomId, friend.getMonoid() + "", new BaseDataCallback() {
            @Override
            public void onSuccess(Object body) {
                onAgreed((Boolean) body);
            }

            public void onAgreed(Boolean success) {
                // Changes the passed entity in place, so any list holding that same object sees
                // the new source value.
                friend.setSource(2);
                mView.agreeAddFriend();
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        model.onDestroy();
    }
}
