/*
 * Backs both the profile activity and the profile fragment through the CityView contract. It loads
 * the current user, refreshes the nickname from the server, opens the account, friends and
 * security screens, clears local caches and logs out. userEntity is the shared state: initData
 * fills it, and openAccount and refreshUser do nothing until it holds a non-empty mono id. Local
 * work runs through handleDisposable with an ObservableOnSubscribe, and network calls go through
 * one EducationApi instance that is released in onDestroy. The security screen is started with
 * request code 0, and a RESULT_OK reply leads to logout.
 */
package com.fenrorex.educate.children.me.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.fenrorex.asmack.data.DatabaseHelper;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.account.MeAccountActivity;
import com.fenrorex.educate.children.me.activity.security.SecurityActivity;
import com.fenrorex.educate.children.me.bean.PaySettingBean;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.AuthorityManagementBean;
import educate.fenrorex.common.bean.UserBean;
import educate.dosmono.common.constant.StoragePaths;
import educate.dosmono.common.data.UserDbHelper;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.listener.INavItemClickListener;
import educate.dosmono.common.util.ActivityStack;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.IMManager;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.PreferenceUtil;

import java.io.File;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class MePresenter extends NavigationPresenter<CityContract.CityView> implements CityContract.CityPresenter {

    /**
     * Set in initData's callback; refreshUser later changes its nickname in place and saves it.
     */
    private UserEntity userEntity;
    /**
     * A single API instance shared by every request here and released in onDestroy.
     */
    private final EducationApi requestManager;

    public MePresenter(Context context, CityContract.CityView view) {
        super(context, view);
        requestManager = new EducationApi();
    }

    @Override
    public void initData(Intent extra) {
        super.initData(extra);
        // The source emits the view's user, or a new UserEntity when there is none, so bindUser
        // always gets a non-null value. bindUser stores it, shows it, then calls refreshUser,
        // which fetches only if the entity has a mono id.
        handleDisposable(new BaseDataCallback<UserEntity>() {
            @Override
            public void onSuccess(UserEntity result) {
                bindUser(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(String message) {
            }

            public void bindUser(UserEntity entity) {
                userEntity = entity;
                mView.showUser(userEntity);
                /**获取用户最新信息*/
                refreshUser();
            }
        }, new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> e) throws Exception {
                UserEntity user = mView.getUserEntity();
                e.onNext(user != null ? user : new UserEntity());
            }
        });
    }

    @Override
    public void openSecurity() {
        Intent intent = new Intent(mContext, SecurityActivity.class);
        // Request code 0 must match the case handled in onActivityResult.
        mView.launchActivityForResult(intent, 0);
    }

    @Override
    public void openAccount() {
        // With no user loaded the tap does nothing. When offline, only the network error message
        // appears.
        if (userEntity != null && !TextUtils.isEmpty(userEntity.getMonoId())) {
            if (!NetworkUtils2.isNetworkConnected(mContext)) {
                mView.showMessage(R.string.error_network);
            } else {

                // Loading is shown before the request and hidden on both the success and failure
                // paths.
                mView.showLoading();
                RequestCallback<PaySettingBean> callback = new RequestCallback<PaySettingBean>() {

                    @Override
                    public void onSuccess(PaySettingBean response) throws JSONException {
                        applyPaySettings(response);
                    }

                    @Override
                    public void onFailed(int code) {
                        mView.hideLoading();
                        super.onFailed(code);
                    }

                    public void applyPaySettings(PaySettingBean response) throws JSONException {
                        mView.hideLoading();
                        if (response != null && response.getBody() != null) {
                            PaySettingBean.BodyBean bodyBean = response.getBody();
                            // Both the packages and users lists must be non-empty. For example, a
                            // body with packages but an empty users list shows error_request_0
                            // instead of opening the account screen.
                            if (bodyBean.getPackages() != null && !bodyBean.getPackages().isEmpty()
                                    && bodyBean.getUsers() != null && !bodyBean.getUsers().isEmpty()) {
                                MeAccountActivity.start(mContext, bodyBean);

                            } else {
                                mView.showMessage(R.string.error_request_0);
                            }
                        } else {
                            mView.showMessage(R.string.error_request_0);
                        }
                    }
                };

                requestManager.queryMonthlyPackageSetting(userEntity.getMonoId(), callback);
            }
        }

    }

    @Override
    public void openFriends() {
        // Goes through the navigation helper in NavigationPresenter; its onCallback opens the
        // contacts screen by action string.
        navigation(5, new INavItemClickListener() {

            @Override
            public void onCallback(int resId) {
                Intent intent = new Intent("com.fenrorex.educate.message.chat.ContactsActivity");
                mView.launchActivity(intent);

            }

            @Override
            public boolean onInterceptHint(AuthorityManagementBean.BodyBean body) {
                return false;
            }
        });
    }

    @Override
    public void refreshUser() {
        //如果网络不可用,则不刷新,直接显示本地数据
        if (NetworkUtils2.isNetworkConnected(mContext)
                //如果有本地数据
                && userEntity != null && !TextUtils.isEmpty(userEntity.getMonoId())) {

            //刷新
            RequestCallback<UserBean> callback = new RequestCallback<UserBean>() {
                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onSuccess(UserBean response) throws JSONException {
                    applyUser(response);
                }

                public void applyUser(UserBean response) throws JSONException {
                    // Only a non-empty nickname from the server is applied. It is saved to the
                    // local database and then shown; a failed request is ignored.
                    if (response != null && response.getBody() != null) {
                        String nickname = response.getBody().getNickname();
                        if (!TextUtils.isEmpty(nickname)) {

                            userEntity.setNickName(nickname);

                            saveUser(userEntity);
                            mView.showUser(userEntity);
                        }
                    }
                }
            };
            requestManager.queryUserInfo(userEntity.getMonoId(), callback);
        }
    }

    @Override
    public void clearCache() {

        // Empties the cache, downloads, audio and album directories, clears Glide's disk cache and
        // resets the chat database tables. It then emits an empty string so the success message
        // appears.
        handleDisposable(new BaseDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                clearDone(result);
            }

            @Override
            public void onFinish() {
            }

            public void clearDone(String result) {
                mView.showMessage(R.string.me_clean_success);
            }
        }, new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {

                FileUtils2.deleteDirectoryContents(StoragePaths.cacheDir, false);
                File downloadDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // getExternalFilesDir can return null when external storage is unavailable, and in
                // that case the downloads step is skipped.
                if (downloadDir != null) {
                    FileUtils2.deleteDirectoryContents(downloadDir.getAbsolutePath(), false);
                }
                Glide.get(mContext.getApplicationContext()).clearDiskCache();

                FileUtils2.deleteDirectoryContents(StoragePaths.audioDir, false);
                DatabaseHelper.getInstance(mContext).resetTables();

                FileUtils2.deleteDirectoryContents(StoragePaths.albumDir, false);

                e.onNext("");
            }
        });

    }


    private void saveUser(final UserEntity user) {
        // No callback is passed and nothing is emitted; the work is only the database update.
        handleDisposable(null, new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                UserDbHelper.updateUser(user);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 安全设置页返回 RESULT_OK 时退出登录
            case 0:
                if (resultCode == Activity.RESULT_OK){
                    logout();
                }
                break;
        }
    }
    @Override
    public void logout() {
        //清空私有配置信息
        PreferenceUtil.clearPrivate(mContext);
        LoginCache.saveLogin(null);
        DatabaseHelper.getInstance(mContext).close();
        IMManager.getInstance().closeXMPP();
        ActivityStack.finishAll();
        Intent intent = new Intent("com.fenrorex.educate.children.login.Login");
        mView.launchActivity(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the API instance after the base class has cleaned up.
        if (requestManager != null) {
            requestManager.onDestroy();
        }
    }

}
