/*
 * Loads the contact list for a user from the local user store on an io thread and delivers it to a
 * callback on the Android main thread. queryContacts reads the users and splits the list into
 * single entities. It drops the teacher-service account and the logged-in account, converts each
 * remaining entity to a UserBean, and collects it into a list that the subscriber and the
 * completion action share. Each subscription goes into one CompositeDisposable, so onDestroy can
 * cancel queries that are still pending.
 */
package com.fenrorex.educate.message.chat.model;

import android.annotation.SuppressLint;

import com.fenrorex.asmack.data.UserBeanConverter;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.message.chat.contract.UserListContract;

import educate.fenrorex.common.httprequest.BaseDataCallback;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * @desc 通讯录的ModelImpl
 */
public class ContactModel implements UserListContract.Model {

    /**
     * Holds the subscription of every queryContacts call; clear() in onDestroy disposes them all,
     * and the container still accepts later subscriptions.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @SuppressLint("CheckResult")
    public void queryContacts(final String monoId, final BaseDataCallback<List<UserBean>> callback) {
        // Filled one entity at a time by the onNext consumer and handed to the callback only at
        // completion; each call creates its own list, so overlapping queries do not mix results.
        final List<UserBean> userBeans = new ArrayList<>();
        mDisposables.add(Flowable.fromCallable(new Callable<List<UserEntity>>() {
                    @Override
                    public List<UserEntity> call() throws Exception {
                        return UserDb.findSpecialUsers(monoId);
                    }
                })
                .flatMap(new io.reactivex.functions.Function<List<UserEntity>, org.reactivestreams.Publisher<UserEntity>>() {
                    @Override
                    public org.reactivestreams.Publisher<UserEntity> apply(List<UserEntity> userEntities) throws Exception {
                        // Turns the single list emission into one emission per user, so the filter
                        // judges each entity on its own.
                        return Flowable.fromIterable(userEntities);
                    }
                })
                .filter(new io.reactivex.functions.Predicate<UserEntity>() {
                    // Both ids are compared as strings through String.valueOf; an entity whose
                    // monoid equals the teacher-service constant or the current login's monoid is
                    // removed from the result.
                    @Override
                    public boolean test(UserEntity userEntity) {
                        //过滤和自己的会话
                        return !String.valueOf(userEntity.getMonoid()).equals(TeacherHelper.TEACHER_SERVICE) && !String.valueOf(userEntity.getMonoid()).equals(LoginCache.getLogin().monoid);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    // Sits after observeOn, so it runs on the main thread once every entity has
                    // been added; an empty store still reaches onSuccess with an empty list.
                    @Override
                    public void run() {
                        callback.onSuccess(userBeans);
                        callback.onFinish();
                    }
                })
                .subscribe(new Consumer<UserEntity>() {
                    @Override
                    public void accept(UserEntity userEntity) throws Exception {
                        userBeans.add(UserBeanConverter.toUserBean(userEntity));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        // The partly filled list is discarded and only the message is passed on;
                        // this includes the NullPointerException that RxJava raises if
                        // findSpecialUsers returns null. onFinish follows on both paths so callers
                        // can end a loading state.
                        callback.onFail(throwable.getMessage());
                        callback.onFinish();
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Disposing here stops pending queries, so their callbacks no longer fire after the owner
        // is gone.
        mDisposables.clear();
    }
}
