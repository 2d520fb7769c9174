/*
 * Runs the network and storage work for the verification screen. initData loads the current user
 * into a field. sendCode checks the number and the network before asking the server for a code,
 * and bindNewPhone submits the code together with the user's account. After a successful bind,
 * saveAccount writes the new number into that same user object and the local database, then has
 * the view report success, set RESULT_OK and close. Server failure codes become messages shown
 * through showError.
 */
package com.fenrorex.educate.children.me.activity.security.newaccount;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;

import educate.fenrorex.common.api.EducationApi;
import educate.dosmono.common.data.UserDbHelper;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class NewAccountPresenterImpl extends BasePresenter<NewAccountContract.NewAccountView> implements NewAccountContract.NewAccountPresenter {

    /**
     * Signed-in user, set by initData. bindNewPhone needs its account, and saveAccount writes the
     * new number into it.
     */
    private UserEntity user;
    private final EducationApi repository;

    public NewAccountPresenterImpl(Context context, NewAccountContract.NewAccountView view) {
        super(context, view);
        repository = new EducationApi();
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);

        // Reads the user from the view through handleDisposable. Failures are ignored, so user
        // stays null and bindNewPhone does nothing.
        handleDisposable(new BaseDataCallback() {
            @Override
            public void onSuccess(Object data) {
                setUser((UserEntity) data);
            }

            public void setUser(UserEntity userEntity) {
                user = userEntity;
            }

            @Override
            public void onFinish() {
                //donothing
            }

            @Override
            public void onFail(String errMsg) {
                //donothing
            }
        }, new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                UserEntity userEntity = mView.getUserEntity();
                // A null entity is replaced by a new empty one, so onSuccess always receives an
                // object; bindNewPhone still needs that object to carry an account.
                emitter.onNext(userEntity == null ? new UserEntity() : userEntity);
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param phone 手机号
     */
    public void sendCode(String phone) {
        // Checks run in order: number format, then network, then the request. The first check that
        // fails shows its message, and nothing is sent.
        if (!NetworkUtil.isPhoneNumber(phone)) {
            mView.showError(mContext.getString(R.string.error_phone));
        } else if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {
            mView.showLoading();
            // The loading indicator shown just before this request is hidden by both callbacks.
            repository.sendVerificationCode(phone, 4, new RequestCallback<String>() {
                @Override
                public void onSuccess(String data) throws JSONException {
                    onSent(data);
                }

                @Override
                public void onFailed(int code) {
                    mView.hideLoading();
                    // Known server codes map to specific strings. Any other code gets ToastUtil's
                    // generic message, and every message is shown on screen through showError.
                    if (code == 9001) {
                        mView.showError(mContext.getString(R.string.bind_account_exit));
                    } else if (code == 9007) {
                        mView.showError(mContext.getString(R.string.error_code_error));
                    } else if (code == 9012) {
                        mView.showError(mContext.getString(R.string.error_code_past_due));
                    } else if (code == 9006) {
                        mView.showError(mContext.getString(R.string.error_account_unlawful));
                    } else {
                        mView.showError(ToastUtil.getErrorMessage(mContext, code));
                    }
                }

                public void onSent(String data) {
                    mView.hideLoading();
                    mView.showMessage(R.string.bind_send_success);
                    // Restarts the 60-second lock on the resend button.
                    mView.startCountdown();
                }
            });
        }
    }

    /**
     * 根据获取到的code进行验证，
     * 验证失败显示失败信息
     * 验证成功保存到数据库里面去
     * 通知上一个界面关闭
     *
     * @param phone 手机号
     * @param code  验证码
     */
    public void bindNewPhone(String phone, String code) {
        // Returns silently, with no message and no loading, when the user has not been loaded or
        // has no account.
        if (user == null || TextUtils.isEmpty(user.getAccount())) {
            return;
        }
        if (!NetworkUtil.isPhoneNumber(phone)) {
            mView.showError(mContext.getString(R.string.error_phone));
        } else if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {
            mView.showLoading();
            // Sends the current account, the new number and the typed code together.
            repository.changeMobilePhone(user.getAccount(), phone, code, new RequestCallback<String>() {
                @Override
                public void onSuccess(String data) throws JSONException {
                    onAccountBound(data);
                }

                // Inside this callback, code is the int error code and hides the String parameter
                // of the same name. Here 9006 has no branch of its own and goes to the generic
                // message.
                @Override
                public void onFailed(int code) {   //验证失败的时候怎么处理
                    mView.hideLoading();
                    if (code == 9001) {
                        mView.showError(mContext.getString(R.string.bind_account_exit));
                    } else if (code == 9007) {
                        mView.showError(mContext.getString(R.string.error_code_error));
                        //验证码错误
                    } else if (code == 9012) {
                        mView.showError(mContext.getString(R.string.error_code_past_due));
                        //验证码已经过期
                    } else {
                        mView.showError(ToastUtil.getErrorMessage(mContext, code));
                    }
                }

                public void onAccountBound(String data) throws JSONException {
                    // Loading stays visible here; saveAccount's callbacks hide it after the local
                    // update.
                    saveAccount(phone);
                }
            });
        }
    }

    /**
     * 保存新的账号信息
     *
     * @param account 新账号
     */
    private void saveAccount(String account) {
        // The source updates the cached user and the database. onSaved then hides loading, reports
        // success, sets RESULT_OK and closes the screen.
        handleDisposable(new BaseDataCallback() {
            @Override
            public void onSuccess(Object data) {
                onSaved((String) data);
            }

            @Override
            public void onFail(String errMsg) {
                mView.hideLoading();
                mView.showMessage(R.string.bind_success);
                mView.finishWithResult();
                mView.killMyself();
            }

            @Override
            public void onFinish() {
                //donothing
            }

            public void onSaved(String params) {
                mView.hideLoading();
                mView.showMessage(R.string.bind_success);
                // setResult has to come before killMyself so that NewPhonePresenterImpl, which
                // started this screen, receives RESULT_OK.
                mView.finishWithResult();
                mView.killMyself();
            }
        }, new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Changes the shared user object, so later reads of user see the new number.
                user.setAccount(account);
                UserDbHelper.updateUser(user);
                // The emitted value only triggers onSaved; its content is not read.
                emitter.onNext("");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the API helper along with the presenter.
        super.onDestroy();
        if (repository != null) {
            repository.onDestroy();
        }
    }
}
