/*
 * Runs sign-up as a chain of steps: request a verification code, register the account, log in to
 * the message service, save the user locally, cache the login, set a class language and then open
 * the nickname screen. Each step starts the next one only from its success callback. Each failure
 * hides the loading indicator and shows a hint or message instead. The chain ends when the
 * nickname screen returns RESULT_OK under request code 0, at which point the view is told and
 * closed. onDestroy releases both the API client and the message service connector.
 */
package com.fenrorex.educate.children.login.activity.register.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.service.MessageServiceConnector;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.children.login.activity.nickname.NickNameActivity;
import com.fenrorex.educate.children.login.bean.RegisterBean;

import educate.fenrorex.common.api.EducationApi;
import educate.dosmono.common.data.UserDbHelper;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.PreferenceUtil;
import educate.dosmono.common.util.ToastUtil;
import educate.dosmono.login.R;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class RegisterPresenter extends BasePresenter<RegisterContract.View2> implements RegisterContract.Presenter {
    private final MessageServiceConnector asmackService;
    private final EducationApi dataRepository;

    public RegisterPresenter(Context context, RegisterContract.View2 view) {
        super(context, view);
        dataRepository = new EducationApi();
        asmackService = new MessageServiceConnector(context);
    }

    /**
     * Checks the phone format and then the network before sending the code request; the countdown
     * starts only after the server confirms the code was sent.
     */
    public void sendVerificationCode(String phone) {
        if (!NetworkUtil.isPhoneNumber(phone)) {
            mView.showHint(mContext.getString(R.string.error_phone));
        } else if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {
            mView.showLoading();
            dataRepository.sendVerificationCode(phone, 1, new RequestCallback<String>() {
                @Override
                public void onSuccess(String data) throws JSONException {
                    mView.hideLoading();
                    mView.showMessage(R.string.login_send_success);
                    mView.startCountDown();
                }

                @Override
                public void onFailed(int errorCode) {
                    mView.hideLoading();
                    // Codes not listed here fall back to ToastUtil.getErrorMessage, so any other
                    // server code still produces a hint.
                    if (errorCode == 9001) {
                        mView.showHint(mContext.getString(R.string.error_account_exist));
                    } else if (errorCode == 9006) {
                        mView.showHint(mContext.getString(R.string.error_account_unlawful));
                    } else {
                        mView.showHint(ToastUtil.getErrorMessage(mContext, errorCode));
                    }
                }
            });
        }
    }

    /**
     * The verification code is not checked locally. The phone and the password are checked, in
     * that order, followed by network availability.
     */
    public void register(final String phone, final String verifyCode, final String password) {
        if (!NetworkUtil.isPhoneNumber(phone)) {
            mView.showHint(mContext.getString(R.string.error_phone));
        } else if (!NetworkUtil.isValidPassword(password)) {
            mView.showHint(mContext.getString(R.string.error_pwd));
        } else if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {
            mView.showLoading(R.string.text_is_register);
            dataRepository.register(phone, verifyCode, password, new RequestCallback<RegisterBean>() {
                @Override
                public void onSuccess(RegisterBean o) throws JSONException {
                    RegisterBean data = o;
                    // A response without a body cannot supply the mono id the later steps need, so
                    // it ends the flow with a service error.
                    if (data == null || data.getBody() == null) {
                        mView.hideLoading();
                        mView.showMessage(R.string.error_service);
                    } else {
                        // The loading indicator stays up while the message service login runs.
                        performLogin(data.getBody(), phone, password);
                    }
                }

                @Override
                public void onFailed(int errorCode) {
                    mView.hideLoading();
                    if (errorCode == 9001) {
                        mView.showHint(mContext.getString(R.string.error_account_exist));
                    } else if (errorCode == 9007) {
                        mView.showHint(mContext.getString(R.string.error_code_error));
                    } else if (errorCode == 9008) {
                        mView.showHint(mContext.getString(R.string.error_account_error));
                    } else if (errorCode == 9012) {
                        mView.showHint(mContext.getString(R.string.error_code_past_due));
                    } else {
                        mView.showHint(ToastUtil.getErrorMessage(mContext, errorCode));
                    }
                }
            });
        }
    }

    /**
     * Logs in with the registered mono id, the account name from buildAccountName and the
     * password, then branches on the name of the returned enum value. Only SUCCESS continues to
     * syncUserInfo. PSWERROR shows the account error hint. Any other name, including the
     * SERVERERROR used when the result is null, shows the service error.
     */
    private void performLogin(final RegisterBean.BodyBean bean, final String account, final String access) {
        handleDisposable(new BaseDataCallback() {
                             @Override
                             public void onSuccess(Object o) {
                                 String loginResult = (String) o;
                                 // Hidden before branching because syncUserInfo shows its own
                                 // loading text and the failure branches need the indicator gone.
                                 mView.hideLoading();
                                 LoginResult result = LoginResult.SUCCESS;
                                 if (result.name().equals(loginResult)) {
                                     syncUserInfo(bean, account, access);
                                 } else if (LoginResult.PSWERROR.name().equals(loginResult)) {
                                     mView.showHint(mContext.getString(R.string.error_account_error));
                                 } else {
                                     mView.showMessage(R.string.error_service);
                                 }
                             }

                             @Override
                             public void onFinish() {

                             }

                             @Override
                             public void onFail(String s) {
                                 mView.hideLoading();
                                 mView.showMessage(R.string.error_service);
                             }
                         }, new ObservableOnSubscribe<String>() {
                             @Override
                             public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                 LoginResult result = asmackService.login(bean.getMonoid(), buildAccountName(bean), access);
                                 emitter.onNext(result != null ? result.name() : LoginResult.SERVERERROR.name());
                             }
                         }

        );
    }

    private String buildAccountName(RegisterBean.BodyBean bean) {
        // For example, mono id "123" gives the account name "student#123"; the same form is cached
        // in sendLoginRequest.
        return "student#" + bean.getMonoid();
    }

    /**
     * Sends nothing over the network: it fills a LoginRes with the login details and hands it to
     * LoginCache.saveLogin.
     */
    private void sendLoginRequest(String accountName, String password,
                                  String monoId, String account) {
        LoginRes loginRequest = new LoginRes();
        loginRequest.monoid = monoId;
        loginRequest.account = accountName;
        loginRequest.psw = password;
        loginRequest.loginType = 1;
        loginRequest.phone = account;
        loginRequest.loginResource = "Edu";
        LoginCache.saveLogin(loginRequest);
    }

    /**
     * Builds a local user from the registration mono id and the phone and stores it through
     * UserDbHelper.saveUser. Only after that save succeeds does it record the mono id in
     * preferences, cache the login and join the course. A failed save stops the chain with a
     * service error.
     */
    public void syncUserInfo(final RegisterBean.BodyBean bean, final String userAccount, final String password) {
        final UserEntity user = new UserEntity();
        user.setMonoId(bean.getMonoid());
        user.setAccount(userAccount);
        mView.showLoading(R.string.text_is_sync);
        handleDisposable(new BaseDataCallback() {
                             @Override
                             public void onSuccess(Object o) {
                                 PreferenceUtil.putValueInScope(mContext, "user_mono_id", bean.getMonoid(), false);
                                 sendLoginRequest(buildAccountName(bean), password, bean
                                         .getMonoid(), userAccount);
                                 joinCourse(user);
                             }

                             @Override
                             public void onFinish() {

                             }

                             @Override
                             public void onFail(String s) {
                                 mView.hideLoading();
                                 mView.showMessage(R.string.error_service);
                             }
                         }, new ObservableOnSubscribe<Long>() {
                             @Override
                             public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                                 // The row id is emitted only to signal completion, and onSuccess
                                 // does not read it.
                                 long id = UserDbHelper.saveUser(user);
                                 emitter.onNext(id);
                             }
                         }

        );
    }

    private void joinCourse(UserEntity user) {
        // The mono id must parse as a long; otherwise Long.parseLong throws NumberFormatException
        // before any request is made.
        dataRepository.settingClassLanguage(Long.parseLong(user.getMonoId()), 3, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) throws JSONException {
                // The class info is saved only when the server call succeeds, but the nickname
                // screen opens in either case, so a failure here does not block registration.
                CourseHelper.saveClassInfo(mContext, 3, 9002, "0", "0");
                openNicknameScreen();
            }

            @Override
            public void onFailed(int errorCode) {
                openNicknameScreen();
            }
        });
    }

    private void openNicknameScreen() {
        // The user_info_full flag is set to false here, at a point where only the mono id and the
        // account are known locally.
        PreferenceUtil.putValueInScope(mContext, "user_info_full", false, false);
        mView.hideLoading();
        Intent nicknameIntent = new Intent(mContext, NickNameActivity.class);
        // onActivityResult checks for request code 0. NickNameActivity returns RESULT_OK only
        // after its own SexActivity step has returned RESULT_OK.
        mView.launchActivityForResult(nicknameIntent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (mView != null) {
                mView.onRegisterSuccess();
                mView.killMyself();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataRepository != null) dataRepository.onDestroy();
        if (asmackService != null) asmackService.onDestroy();
    }
}
