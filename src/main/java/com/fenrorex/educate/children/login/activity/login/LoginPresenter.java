/*
 * Runs the login flow for LoginActivity in stages: input and network checks, an HTTP fastLogin, a
 * login to the message service through MessageServiceConnector, a save to the local database and
 * login cache, fetching or setting up class settings, and finally routing to the first missing
 * profile screen or to home. Each stage starts the next one from its success callback, and
 * failures surface on the view as a hint or a message. loginPhoneTab is captured when login
 * starts, and later stages read it to choose the password and the login type. Profile screens
 * report back through onActivityResult, where RESULT_OK goes home.
 */
package com.fenrorex.educate.children.login.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.service.MessageServiceConnector;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.children.login.activity.forgetpwd.ForgetpwdActivity;
import com.fenrorex.educate.children.login.activity.grade.ChooseGradeActivity;
import com.fenrorex.educate.children.login.activity.learn.LearnTimeActivity;
import com.fenrorex.educate.children.login.activity.nickname.NickNameActivity;
import com.fenrorex.educate.children.login.activity.register.register.RegisterActivity;
import com.fenrorex.educate.children.curriculum.bean.ClassSettingBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.UserBean;
import educate.dosmono.common.data.UserDbHelper;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.PreferenceUtil;
import educate.dosmono.login.R;

import com.fenrorex.library.evaluation.UserIdStore;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class LoginPresenter extends BasePresenter<LoginContract.ViewContract> implements LoginContract.PresenterContract {

    /**
     * Both helpers are created per presenter and released in onDestroy.
     */
    private final EducationApi userApi;
    private final MessageServiceConnector asmackService;
    /**
     * Mode recorded when login is submitted. Later asynchronous stages read this value, not the
     * live tab, so switching tabs during a request does not change how it finishes.
     */
    private boolean loginPhoneTab;

    public LoginPresenter(Context context, LoginContract.ViewContract view) {
        super(context, view);
        userApi = new EducationApi();
        asmackService = new MessageServiceConnector(context);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        // When the launching intent carries "params" as true, the credential steps are skipped and
        // the flow goes straight to the profile-completeness check with the view's current user.
        if (intent != null && intent.getBooleanExtra("params", false)) {
            navigateAfterLogin(mView.getUserEntity());
        }
    }

    /**
     * 找回密码
     */
    public void openForgetPwd() {
        Intent intent = new Intent(mContext, ForgetpwdActivity.class);
        // Request code 1 has no case in onActivityResult, so returning from password reset leaves
        // the user on this screen.
        mView.launchActivityForResult(intent, 1);
    }

    /**
     * 注册
     */
    public void openRegister() {
        Intent intent = new Intent(mContext, RegisterActivity.class);
        // Request code 0 is handled in onActivityResult, so a registration that returns RESULT_OK
        // goes straight home.
        mView.launchActivityForResult(intent, 0);
    }

    /**
     * 获取验证码
     */
    public void sendVerifyCode(String phone) {
        // Checks run in order: a bad number format shows an inline hint, and no network shows a
        // message. Only when both pass does the request go out, sent with type 0.
        if (!NetworkUtil.isPhoneNumber(phone)) {
            mView.showHint(R.string.error_phone);
        } else if (!NetworkUtils2.isNetworkConnected(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {
            mView.showLoading();
            userApi.sendVerificationCode(phone, 0, new RequestCallback<String>() {

                @Override
                public void onSuccess(String result) throws JSONException {
                    mView.hideLoading();
                    mView.showMessage(R.string.login_send_success);
                    // The countdown starts only on success, so a failed request leaves the send
                    // button usable.
                    mView.startCountdown();
                }

                @Override
                public void onFailed(int code) {
                    mView.hideLoading();
                    // 9006 gets its own inline hint. Every other code falls through to
                    // RequestCallback's default handling.
                    if (code == 9006) {
                        mView.showHint(R.string.error_account_unlawful);
                    } else {
                        super.onFailed(code);
                    }
                }
            });
        }
    }

    /**
     * 登录
     */
    public void login(final String phone, final String code, final String pwd) {
        if (!NetworkUtil.isPhoneNumber(phone)) {
            mView.showHint(R.string.error_phone);
        } else if (!mView.isPhoneTabSelected() && !NetworkUtil.isValidPassword(pwd)) {
            mView.showHint(R.string.error_pwd);
        } else if (!NetworkUtils2.isNetworkConnected(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {
            mView.showLoading(R.string.text_is_login);
            // The tab is recorded here and used later by resolvePassword and saveLoginRes.
            loginPhoneTab = mView.isPhoneTabSelected();
            userApi.fastLogin(loginPhoneTab, phone, code, pwd, new RequestCallback<UserBean>() {
                @Override
                public void onSuccess(UserBean result) throws JSONException {
                    // If the view is already gone, the response is dropped and nothing further
                    // runs.
                    if (mView == null) {
                        return;
                    }
                    if (result == null || result.getBody() == null) {
                        mView.hideLoading();
                        mView.showMessage(R.string.error_service);
                    } else {
                        // Successful HTTP login leads to the message-service login. The loading
                        // indicator stays up until that stage finishes.
                        performLogin(result.getBody(), phone, pwd);
                    }
                }

                @Override
                public void onFailed(int code) {
                    mView.hideLoading();
                    // 9002, 9007, 9008 and 9012 each map to an inline hint. Any other code falls
                    // through to the default handling.
                    if (code == 9002) {
                        mView.showHint(R.string.error_account_not_exist);
                    } else if (code == 9007) {
                        mView.showHint(R.string.error_code_error);
                    } else if (code == 9008) {
                        mView.showHint(R.string.error_account_error);
                    } else if (code == 9012) {
                        mView.showHint(R.string.error_code_past_due);
                    } else {
                        super.onFailed(code);
                    }
                }

            });
        }
    }

    /**
     * Second login stage. The observable calls asmackService.login with the monoid, the "student#"
     * account and the resolved password, and emits the enum name as a string. A null result
     * becomes SERVERERROR, so onSuccess always receives a name. SUCCESS continues to
     * saveUserAndSync, PSWERROR shows the account error hint, and anything else shows a service
     * error.
     */
    private void performLogin(final UserBean.BodyBean bean, final String phone, final String pwd) {
        handleDisposable(new BaseDataCallback<String>() {
            @Override
            public void onSuccess(String monoid) {
                mView.hideLoading();
                if (LoginResult.SUCCESS.name().equals(monoid)) {
                    saveUserAndSync(bean, phone, pwd);
                } else if (LoginResult.PSWERROR.name().equals(monoid)) {
                    mView.showHint(R.string.error_account_error);
                } else {
                    mView.showMessage(R.string.error_service);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(String message) {
                mView.hideLoading();
                mView.showMessage(R.string.error_service);
            }
        }, new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                LoginResult result = asmackService.login(bean.getMonoid(), buildStudentAccount(bean),
                        resolvePassword(bean, pwd));
                e.onNext(result == null ? LoginResult.SERVERERROR.name() : result.name());
            }
        });
    }

    /**
     * 根据id构造账户
     */
    private String buildStudentAccount(UserBean.BodyBean body) {
        // Builds the message-service account name. For example, monoid "1024" gives
        // "student#1024". saveLoginRes stores the same string.
        return "student#" + body.getMonoid();
    }

    /**
     * 解析密码
     */
    private String resolvePassword(final UserBean.BodyBean body, String pwd) {
        boolean phoneTab = loginPhoneTab;
        // In code mode no password was typed, so the password comes from the fastLogin response.
        // In password mode the typed password is used.
        return phoneTab ? body.getPassword() : pwd;
    }

    /**
     * 本地保存数据
     */
    public void saveUserAndSync(final UserBean.BodyBean body, final String phone, final String pwd) {
        // Copies the profile from the login response into a new entity, with account set to the
        // phone number the user typed.
        final UserEntity entity = new UserEntity();
        entity.setMonoId(body.getMonoid());
        entity.setGender(body.getSex());
        entity.setAvatarImg(body.getAvatar());
        entity.setBirthday(body.getBirthdate());
        entity.setNickName(body.getNickname());
        entity.setIntro(body.getIntro());
        entity.setGradeInfo(body.getGradeInfo());
        entity.setLearnTime(body.getLearnTime());
        entity.setLearnTimeId(body.getLearnTimeTid());
        entity.setGradeInSchool(body.getGradeInSchool());
        entity.setAddress(body.getAdr());
        entity.setAddressId(body.getAdrId());
        entity.setIntro(body.getIntro());
        entity.setSchool(body.getSchool());
        entity.setCreateDate(body.getCreatetime());
        entity.setAccount(phone);

        // Replaces the loading text with the sync message, because performLogin hid the previous
        // indicator.
        mView.showLoading(R.string.text_is_sync);
        handleDisposable(new BaseDataCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // After the database save, this caches the login, stores the monoid in preferences
                // and UserIdStore as "mono" plus the monoid, and then moves on to class settings.
                // The row count from saveUser is not used.
                saveLoginRes(buildStudentAccount(body), resolvePassword(body, pwd), body.getMonoid(),
                        loginPhoneTab, phone);
                PreferenceUtil.putValueInScope(mContext, "user_mono_id", body.getMonoid(), false);
                UserIdStore.saveUserId(mContext, "mono" + body.getMonoid());
                loadClassSetting(entity);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(String message) {
                mView.hideLoading();
                mView.showMessage(R.string.error_service);
            }
        }, new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // The database write runs inside the observable given to handleDisposable, not
                // inside the callback.
                e.onNext((int) UserDbHelper.saveUser(entity));
            }
        });
    }

    private void saveLoginRes(String account, String pwd, String monoid, boolean phoneTab, String phone) {
        LoginRes loginRes = new LoginRes();
        loginRes.monoid = monoid;
        loginRes.account = account;
        loginRes.psw = pwd;
        loginRes.phone = phone;
        // 0 means code login and 1 means password login. LoginActivity.initData reads this value
        // to pick the tab next time.
        loginRes.loginType = phoneTab ? 0 : 1;
        loginRes.loginResource = "Edu";
        LoginCache.saveLogin(loginRes);
    }

    /**
     * 班级设置回调
     */
    private void loadClassSetting(final UserEntity entity) {
        // Long.parseLong requires monoId to be a decimal number, and it throws
        // NumberFormatException otherwise. Every branch below ends in navigateAfterLogin, either
        // directly or through initClassInfo, so a failed or empty response still continues the
        // flow.
        userApi.querySettingClass(Long.parseLong(entity.getMonoId()), new RequestCallback<ClassSettingBean>() {
            @Override
            public void onSuccess(ClassSettingBean result) throws JSONException {
                if (result != null && result.getBody() != null) {
                    CourseHelper.saveClassInfo(mContext, result.getBody().getClassLanguage(),
                            result.getBody().getClassType(), result.getBody().getVolume(), result.getBody().getClasstid());
                    // The server's class info is saved first. initClassInfo runs only if no class
                    // language is set after that save.
                    if (!CourseHelper.isSetClassLanguage(mContext)) {
                        initClassInfo(entity);
                    } else {
                        navigateAfterLogin(entity);
                    }
                } else {
                    navigateAfterLogin(entity);
                }
            }

            @Override
            public void onFailed(int code) {
                navigateAfterLogin(entity);
            }
        });
    }

    /**
     * 申请并保存班级信息
     */
    public void initClassInfo(final UserEntity entity) {
        // Sends 3 as the class language and, on success, saves that class info locally. A failure
        // is not retried, and the flow continues either way.
        userApi.settingClassLanguage(Long.parseLong(entity.getMonoId()),
                3, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String password) throws JSONException {
                        CourseHelper.saveClassInfo(mContext, 3,
                                9002, "0", "0");
                        navigateAfterLogin(entity);
                    }

                    @Override
                    public void onFailed(int code) {
                        navigateAfterLogin(entity);
                    }
                });
    }

    /**
     * 验证补齐信息
     */
    private void navigateAfterLogin(UserEntity entity) {
        // Marks the profile as incomplete until goHome sets the flag to true.
        PreferenceUtil.putValueInScope(mContext, "user_info_full", false, false);

        mView.hideLoading();
        Intent intent;
        // The first empty field decides the next screen: nickname (request 2), then grade (3),
        // then learn time (4). For example, with a nickname set but no grade, ChooseGradeActivity
        // opens, and only its RESULT_OK in onActivityResult leads home.
        if (TextUtils.isEmpty(entity.getNickName())) {
            intent = new Intent(mContext, NickNameActivity.class);
            mView.launchActivityForResult(intent, 2);
        } else if (TextUtils.isEmpty(entity.getGradeInfo())) {
            intent = new Intent(mContext, ChooseGradeActivity.class);
            mView.launchActivityForResult(intent, 3);
        } else if (TextUtils.isEmpty(entity.getLearnTime())) {
            intent = new Intent(mContext, LearnTimeActivity.class);
            mView.launchActivityForResult(intent, 4);
        } else {
            goHome();
        }
    }

    private void goHome() {
        // Records the profile as complete, then opens the home screen through an implicit intent
        // with that action and closes the login screen.
        PreferenceUtil.putValueInScope(mContext, "user_info_full", true, false);

        Intent intent = new Intent("com.fenrorex.educate.children.main.home");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        mView.launchActivity(intent);
        mView.killMyself();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registration (0) and the three profile screens (2, 3, 4) go home only on RESULT_OK.
        // Request 1 and every other result leave the user on the login screen.
        switch (requestCode) {
            case 0:
            case 2:
            case 3:
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    goHome();
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the message-service connector and the API client created in the constructor.
        if (asmackService != null) asmackService.onDestroy();
        if (userApi != null) userApi.onDestroy();
    }

}
