/*
 * Submits the chosen gender to the server, then writes it into the locally stored user and moves
 * on to the grade screen. submitGender checks the network, shows a loading state and calls
 * updateSex. On success, persistGender updates the shared UserEntity in the database on an io
 * thread, and back on the main thread openChooseGrade starts the next screen with request code 0.
 * onActivityResult closes the loop: an OK result for that code tells the view and finishes it.
 */
package com.fenrorex.educate.children.login.activity.sex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenrorex.educate.children.login.activity.grade.ChooseGradeActivity;

import educate.fenrorex.common.api.EducationApi;
import educate.dosmono.common.data.UserDbHelper;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.login.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONException;

public class SexPresenter extends BasePresenter<SexContract.SexViewContract> implements SexContract.SexPresenterContract {

    private final Context context;
    private final EducationApi repository;
    private final UserEntity user;

    public SexPresenter(Context context,SexContract.SexViewContract view) {
        super(view);
        this.context = context;
        repository = new EducationApi();
        // The user is fetched once here, and persistGender later changes this same object, so its
        // gender changes in memory before the database write.
        user = mView.getUserEntity();
    }

    public void submitGender(final int gender){
        // Without a network no request is sent and the loading state is never shown.
        if(!NetworkUtils2.isNetworkAvailable(context)){
            mView.showMessage(R.string.error_network);
            return;
        }
        mView.showLoading(R.string.text_is_submit);
        repository.updateSex(user.getMonoId(), gender, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) throws JSONException {
                handleSuccess(result);
            }

            public void handleSuccess(String result) {
                // The view can be null by the time the reply arrives, so each view call in these
                // callbacks is null-checked.
                if(mView != null){
                    mView.hideLoading();
                }
                persistGender(gender);
            }

            @Override
            public void onFailed(int statusCode) {
                if(mView != null){
                    mView.hideLoading();
                }
                // Failure only hides loading and defers to the callback's default handling; the
                // local user keeps its old gender.
                super.onFailed(statusCode);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void persistGender(int gender) {
        user.setGender(gender);
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                UserDbHelper.updateUser(user);
                // The empty string is only a completion signal; onPersisted ignores its value.
                e.onNext("");
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {

            @Override
            public void accept(Object o) throws Exception {
                onPersisted((String) o);
            }

            public void onPersisted(String result) throws Exception {
                openChooseGrade();
            }
        }, new Consumer() {
            // A failed database write is only logged, so the grade screen is not opened and the
            // user stays on this screen.
            @Override
            public void accept(Object o) throws Exception {
                logError((Throwable) o);
            }

            public void logError(Throwable e) throws Exception {
                LogUtils.i("error:" + e.toString());
            }
        });
    }

    private void openChooseGrade() {
        if(mView != null){
            Intent intent = new Intent(context,ChooseGradeActivity.class);
            mView.launchActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one used by openChooseGrade; a cancelled or different result
        // leaves this screen open.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            if(mView != null){
                mView.onGenderSaved();
                mView.killMyself();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(repository != null){
            repository.onDestroy();
        }
    }
}
