/*
 * Loads the current user, fetches schools for the user's address, and saves the picked school on
 * the server and then in the local user store. initData starts the chain: loadUser reads the user
 * off the main thread. Only a user with a non-empty monoId is kept in the user field and triggers
 * loadSchools. selectSchool reads that field, so loadUser must have finished first. After the
 * server accepts a choice, saveUserSchool writes the user locally and then tells the view to set
 * its result and close.
 */
package com.fenrorex.educate.children.me.activity.userinfo.school;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.bean.SchoolBean;

import educate.fenrorex.common.api.EducationApi;
import educate.dosmono.common.data.UserDbHelper;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONException;

public class SchoolPresenter extends BasePresenter<SchoolContract.ViewContract>
        implements SchoolContract.PresenterContract {
    /**
     * Request helper for the school list and the school update; its onDestroy runs when this
     * presenter is destroyed.
     */
    private final EducationApi repository;
    /**
     * Set only by loadUser, once a user with a monoId is found; loadSchools and selectSchool both
     * depend on it.
     */
    private UserEntity user;
    /**
     * Holds the latest Rx subscription, either the user load or the local save, so onDestroy can
     * dispose it.
     */
    private Disposable disposable;

    public SchoolPresenter(Context context, SchoolContract.ViewContract view) {
        super(context, view);
        repository = new EducationApi();
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        loadUser();
    }

    private void loadUser() {
        disposable = Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                UserEntity user = mView.getUserEntity();
                // When the view returns null, a new UserEntity is emitted instead, so the consumer
                // below still runs. Its monoId check decides whether schools are loaded.
                if (user == null) {
                    user = new UserEntity();
                }
                emitter.onNext(user);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserEntity>() {
                    @Override
                    public void accept(UserEntity user) throws Exception {
                        if (!TextUtils.isEmpty(user.getMonoId())) {
                            SchoolPresenter.this.user = user;
                            loadSchools();
                        }
                    }
                });

    }

    public void loadSchools() {
        //省份
        int province_id = 0;
        // 城市
        int city_id = 0;
        // 县区
        int county_id = 0;

        String addressId = user.getAddressId();
        // addressId is read as up to three space-separated numbers: province, city, county. For
        // "11 1101 110101" this gives 11, 1101 and 110101. For "11 1101" the county stays 0. A
        // null or empty addressId gives a null array, and nothing is requested.
        String[] addArray = TextUtils.isEmpty(addressId) ? null : addressId.split(" ");
        if (addArray != null) {
            if (addArray.length > 0) {
                province_id = Integer.parseInt(addArray[0]);
            }
            if (addArray.length > 1) {
                city_id = Integer.parseInt(addArray[1]);
            }
            if (addArray.length > 2) {
                county_id = Integer.parseInt(addArray[2]);
            }
            LogUtils.i("addressId:" + addressId + "  province_id:" + province_id + "  city_id:" + city_id +
                    "  county_id:" + county_id);
            // With no network, only a toast is shown and the list stays as it is.
            if (!NetworkUtils2.isNetworkConnected(mContext)) {
                ToastUtil.showResId(mContext, R.string.error_network);
            } else {
                mView.showLoading();
                repository.getSchools(province_id, city_id, county_id, new RequestCallback<SchoolBean>() {
                    @Override
                    public void onSuccess(SchoolBean response) throws JSONException {
                        mView.hideLoading();
                        // A missing or empty body leaves the view unchanged.
                        if (response != null && response.getBody() != null && !response.getBody().isEmpty()) {
                            LogUtils.i("大小：" + response.getBody().size());
                            mView.showSchools(response.getBody());
                        }
                    }

                    @Override
                    public void onFailed(int showCode) {
                        LogUtils.i("onFailed:" + showCode);
                        mView.hideLoading();
                        super.onFailed(showCode);
                    }
                });
            }
        }
    }

    /**
     * Sends the chosen school name for the user's monoId. The local user is changed only after the
     * server reports success.
     */
    public void selectSchool(final SchoolBean.BodyBean schoolBean) {
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
            return;
        }
        mView.showLoading();
        repository.updateSchool(user.getMonoId(), schoolBean.getSchoolname(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String success) throws JSONException {
                mView.hideLoading();
                user.setSchool(schoolBean.getSchoolname());
                saveUserSchool();
            }

            @Override
            public void onFailed(int showCode) {
                mView.hideLoading();
                super.onFailed(showCode);
            }
        });
    }

    private void saveUserSchool() {
        disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Writes the whole user, now holding the new school, to the local database on an
                // io thread.
                UserDbHelper.updateUser(user);
                emitter.onNext("");
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // onSaveSuccess sets RESULT_OK before killMyself closes the screen, so the
                        // result is already in place when the screen closes.
                        mView.onSaveSuccess();
                        mView.killMyself();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed local save is only logged, and the screen stays open.
                        LogUtils.i("error:" + throwable.toString());
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending user load or save from calling back into a destroyed view.
        if (null != disposable) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        if (repository != null) {
            repository.onDestroy();
        }
    }
}
