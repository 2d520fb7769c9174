/*
 * Loads the current user off the main thread, fetches the learn-time options once a user with a
 * non-empty mono id exists, and on a pick sends it to the server, writes it into the local user
 * record and closes the screen with RESULT_OK. Unlike the grade step, it reads no intent extras
 * and always finishes after a successful save. The user field is set by loadUser and read when
 * submitting and saving; disposable holds the latest database subscription until onDestroy.
 */
package com.fenrorex.educate.children.login.activity.learn;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.login.bean.ChooseGradeBean;

import educate.fenrorex.common.api.EducationApi;
import educate.dosmono.common.data.UserDbHelper;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;
import educate.dosmono.login.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;

public class LearnTimePresenter extends BasePresenter<LearnTimeContract.View>
    implements LearnTimeContract.Presenter {

    /**
     * Stays null unless the loaded entity has a mono id; options are shown only after it is set,
     * so submitLearnTime runs with it in place.
     */
    private UserEntity user;
    private final EducationApi api;
    private Disposable disposable;

    public LearnTimePresenter(Context context, LearnTimeContract.View view) {
        super(context, view);
        api = new EducationApi();
    }

    @Override
    public void initData(Intent intent) {
        loadUser();
    }

    private void loadUser() {
        disposable = Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                UserEntity userEntity = mView.getUserEntity();
                // A null user becomes an empty UserEntity, which then fails the mono id check
                // below, so no options load.
                emitter.onNext(userEntity == null? new UserEntity(): userEntity);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        handleUser((UserEntity) value);
                    }

                    public void handleUser(UserEntity value) throws Exception {
                        if (!TextUtils.isEmpty(value.getMonoId())) {
                            user = value;
                            loadLearnTimes();
                        }
                    }
                });
    }

    private void loadLearnTimes() {
        // When offline, only a toast appears, and the grid stays empty with no retry.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
            return;
        }

        mView.showLoading();
        api.queryBeginLearnTime(new RequestCallback<ChooseGradeBean>() {
            @Override
            public void onSuccess(ChooseGradeBean o) throws JSONException {
                handleLearnTimes(o);
            }

            public void handleLearnTimes(ChooseGradeBean bean) {
                // These checks guard against the view having been cleared before the response
                // arrives, although showLoading above is called without one.
                if (mView != null)
                    mView.hideLoading();

                // A missing or empty body clears the spinner but leaves the grid as it was.
                if (bean == null || bean.getBody() == null || bean.getBody().isEmpty())
                    return;

                if (mView != null)
                    mView.showLearnTimes(bean.getBody());
            }

            @Override
            public void onFailed(int errorCode) {
                if (mView != null)
                    mView.hideLoading();
                super.onFailed(errorCode);
            }
        });
    }

    public void submitLearnTime(final ChooseGradeBean.BodyBean item) {
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            return;
        }

        mView.showLoading(R.string.text_is_submit);
        // Only the mono id, the option's gradeInfo text and its tid are sent; the grade field is
        // not used for learn times.
        api.updateLearnTime(user.getMonoId(), item.getGradeInfo(), item.getTid(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String o) throws JSONException {
                handleSubmitted(o);
            }

            public void handleSubmitted(String s) {
                if (mView != null)
                    mView.hideLoading();

                // The local record changes only after the server accepts the choice; on failure
                // nothing is saved and the screen stays open.
                saveLearnTime(item.getGradeInfo(), item.getTid());
            }

            @Override
            public void onFailed(int errorCode) {
                if (mView != null)
                    mView.hideLoading();
                super.onFailed(errorCode);
            }
        });
    }

    private void saveLearnTime(String item, String tid) {
        // The fields change in memory before the write; if updateUser throws, the error consumer
        // only logs it and the screen is not closed.
        user.setLearnTime(item);
        user.setLearnTimeId(tid);
        disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                UserDbHelper.updateUser(user);
                // The empty string only marks completion; its value is ignored.
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        handleSaved((String) value);
                    }

                    public void handleSaved(String value) throws Exception {
                       finishLearnTime();
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        handleError((Throwable) value);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        LogUtils.i("error:"+throwable.toString());
                    }
                });
    }

    private void finishLearnTime() {
        // The result is set before killMyself so that ChooseGradePresenter, waiting on request
        // code 0, receives RESULT_OK.
        if (mView != null) {
            mView.onLearnTimeSaved();
            mView.killMyself();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes a pending save so its main-thread handler cannot run after destruction; the
        // request helper is shut down afterwards.
        if (disposable != null) {
            if (!disposable.isDisposed())
                disposable.dispose();
            disposable = null;
        }

        if (api != null)
            api.onDestroy();
    }
}
