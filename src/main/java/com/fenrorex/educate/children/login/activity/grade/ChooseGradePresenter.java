/*
 * Loads the current user off the main thread, fetches the grade options once a user with a
 * non-empty mono id is found, and on a pick sends the choice to the server and then stores it in
 * the local user record. After saving, the flow either finishes with RESULT_OK when started with
 * data_from 1, or opens LearnTimeActivity and finishes only when that screen returns RESULT_OK.
 * The user field is set by loadUser and read by submitGrade and saveGradeInfo; disposable holds
 * the latest database subscription and is disposed in onDestroy.
 */
package com.fenrorex.educate.children.login.activity.grade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.login.activity.learn.LearnTimeActivity;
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

public class ChooseGradePresenter extends BasePresenter<GradeContract.View>
implements GradeContract.Presenter{

    private final EducationApi api;
    /**
     * Value of the data_from extra: -1 when the extra is absent, and 0 when initData receives a
     * null intent.
     */
    private int fromSource;
    /**
     * Set only after a user with a non-empty mono id loads; the grid is filled only after that, so
     * grade taps come after it is set.
     */
    private UserEntity user;
    /**
     * Each database call reassigns this field, so onDestroy disposes only the most recent
     * subscription.
     */
    private Disposable disposable;


    public ChooseGradePresenter(Context context, GradeContract.View view) {
        super(context, view);
        api = new EducationApi();
    }

    @Override
    public void initData(Intent intent) {
        // Example: an intent carrying data_from 1 makes fromSource 1, so the flow ends after the
        // grade save; an intent without the extra gives -1 and leads on to the learn-time screen.
        if (intent != null)
            fromSource = intent.getIntExtra("data_from", -1);

        loadUser();
    }

    private void loadUser() {
        // getUserEntity runs on an io thread and the result is handled on the main thread; a null
        // user is replaced by an empty UserEntity because RxJava rejects null items.
        disposable = Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                UserEntity userEntity = mView.getUserEntity();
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
                        // An entity without a mono id, such as the empty one put in place of null,
                        // leaves user unset, and no grades are requested.
                        if (!TextUtils.isEmpty(value.getMonoId())) {
                            user = value;
                            loadGrades();
                        }
                    }
                });
    }

    private void loadGrades() {
        // Without a network the toast is the only feedback and the grid stays empty; nothing
        // retries.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
            return;
        }

        mView.showLoading();
        api.queryGrade(new RequestCallback<ChooseGradeBean>() {
            @Override
            public void onSuccess(ChooseGradeBean o) throws JSONException {
                handleGrades(o);
            }

            public void handleGrades(ChooseGradeBean bean) {
                mView.hideLoading();
                // The spinner is hidden before this check, so a null or empty response still
                // clears it, and the grid keeps whatever it showed before.
                if (bean == null || bean.getBody() == null || bean.getBody().isEmpty())
                    return;

                mView.showGrades(bean.getBody());
            }

            @Override
            public void onFailed(int errorCode) {
                mView.hideLoading();
                // The spinner is removed first, then the base callback gets the error code.
                super.onFailed(errorCode);
            }
        });
    }

    public void submitGrade(final ChooseGradeBean.BodyBean item) {
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            // Unlike loadGrades, this reports through the view's message rather than through a
            // toast.
            mView.showMessage(R.string.error_network);
            return;
        }

        mView.showLoading(R.string.text_is_submit);
        // Sends the user's mono id with the item's gradeInfo, tid and grade; the same values are
        // saved locally only after the server call succeeds.
        api.updateGradeInfo(user.getMonoId(), item.getGradeInfo(), item.getTid(),
                item.getGrade(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String o) throws JSONException {
                handleSubmitted(o);
            }

            public void handleSubmitted(String s) {
                if (mView != null)
                    mView.hideLoading();

                saveGradeInfo(item.getGradeInfo(), item.getTid(), item.getGrade());
            }

            @Override
            public void onFailed(int errorCode) {
                if (mView != null)
                    mView.hideLoading();
                super.onFailed(errorCode);
            }
        });
    }

    private void saveGradeInfo(String info, String id, String inSchool) {
        // The in-memory user changes before the database write, so if updateUser throws, the
        // entity already holds the new grade while the failure is only logged and the screen stays
        // open.
        user.setGradeInfo(info);
        user.setGradeId(id);
        // The item's grade value is stored as the grade-in-school field.
        user.setGradeInSchool(inSchool);
        disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                UserDbHelper.updateUser(user);
                // The empty string only signals that the write finished; its value is not used.
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleSaved((String) o);
                    }

                    public void handleSaved(String s) throws Exception {
                        // data_from == 1 finishes here; otherwise continue to the learn-time step
                        if (fromSource == 1) {
                            mView.onGradeSaved();
                            mView.killMyself();
                        } else {
                            gotoLearnTime();
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        LogUtils.i("error:"+throwable.toString());
                    }
                });
    }

    private void gotoLearnTime() {
        if (mView == null)
            return;

        Intent intent = new Intent(mContext, LearnTimeActivity.class);
        // Request code 0 is the value onActivityResult checks, so the two must match.
        mView.launchActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as RESULT_CANCELED when the user backs out of the learn-time
        // screen, leaves this screen open for another pick.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && mView != null) {
            mView.onGradeSaved();
            mView.killMyself();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing stops a pending database subscription so its main-thread handler does not run
        // after the screen is gone; the request helper is then told to shut down as well.
        if (disposable != null) {
            if (!disposable.isDisposed())
                disposable.dispose();
            disposable = null;
        }

        if (api != null)
            api.onDestroy();
    }
}
