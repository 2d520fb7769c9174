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

import io.reactivex.f_2;
import io.reactivex.functions.g;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 通讯录的ModelImpl
 */
public class ContactModel implements UserListContract.Model {

    @SuppressLint("CheckResult")
    public void queryContacts(String monoId, final BaseDataCallback<List<UserBean>> callback) {
        // A new list is built on each call, so overlapping queries do not mix results. It is
        // filled item by item and handed over whole in onSuccess.
        final List<UserBean> userBeans = new ArrayList<>();
        f_2.<List<UserEntity>>a(UserDb.findSpecialUsers(monoId))
                .a(new io.reactivex.functions.h<List<UserEntity>, org.a.b<UserEntity>>() {
                    @Override
                    public org.a.b<UserEntity> apply(List<UserEntity> userEntities) throws Exception {
                        return f_2.a(userEntities);
                    }
                })
                .a(new io.reactivex.functions.q<UserEntity>() {
                    @Override
                    public boolean a(UserEntity userEntity) {
                        //过滤和自己的会话
                        return !String.valueOf(userEntity.getMonoid()).equals(TeacherHelper.TEACHER_SERVICE) && !String.valueOf(userEntity.getMonoid()).equals(LoginCache.getLogin().monoid);
                    }
                })
                .b(io.reactivex.g.a.b())
                .a(io.reactivex.a.b.a.a())
                .a(new io.reactivex.functions.a() {
                    @Override
                    public void a() {
                        // onFinish follows onSuccess. The error path also ends with onFinish, so
                        // callers can rely on it once per outcome.
                        callback.onSuccess(userBeans);
                        callback.onFinish();
                    }
                })
                .a(new g<UserEntity>() {
                    @Override
                    public void accept(UserEntity userEntity) throws Exception {
                        userBeans.add(UserBeanConverter.toUserBean(userEntity));
                    }
                }, new g<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        // getMessage may be null for exceptions created without a message.
                        callback.onFail(throwable.getMessage());
                        callback.onFinish();
                    }
                });
    }

    @Override
    public void onDestroy() {

    }
}
