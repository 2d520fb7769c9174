/*
 * Settings screen where three checkboxes mirror stored message preferences and rows open the about
 * page, the account security page, cache clearing or logout. A plain BasePresenter stands in as
 * presenter and is used to run the cache cleanup through handleDisposable. Logout tears the
 * session down in order: private preferences and login cache, then database and XMPP, then every
 * activity, before opening the login screen. Cache clearing deletes stored files and resets
 * database tables before reporting success.
 */
package com.fenrorex.educate.children.me.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenrorex.asmack.data.DatabaseHelper;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.about.MeAboutActivity;
import com.fenrorex.educate.children.me.activity.security.SecurityActivity;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.constant.StoragePaths;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.IMManager;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.ActivityStack;
import educate.dosmono.common.util.PreferenceUtil;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.PromptDialog;

import java.io.File;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 设置入口
 */
public class SettingsActivity extends IMVPActivity<IPresenter> implements View.OnClickListener, IView {

    // 静态方法
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    // 控件
    private CheckBox speakerCheckBox, vibrateCheckBox, voiceCheckBox;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_settings;
    }

    @Override
    public int initTitleRes() {
        return R.string.me_settings;
    }

    @Override
    public void setupActivityComponent() {
        // A generic BasePresenter with this activity as both context and view, which clearCache
        // relies on for handleDisposable.
        mPresenter = new BasePresenter<>(this, this);

        // All four rows share this activity's onClick, which dispatches on the view id.
        findViewById(R.id.settings_btn_logout).setOnClickListener(this);
        findViewById(R.id.settings_rl_about_us).setOnClickListener(this);
        findViewById(R.id.settings_rl_clean_cache).setOnClickListener(this);
        findViewById(R.id.settings_rl_account_security).setOnClickListener(this);

        speakerCheckBox = findViewById(R.id.settings_cb_speaker);
        // Each preference defaults to true, so a key that was never written shows the box checked.
        // The stored value comes back untyped and is cast to boolean.
        boolean isPlaySpeaker = (boolean) PreferenceUtil.getValue(AppUtil.getContext(), "message_play_speaker", true);
        speakerCheckBox.setChecked(isPlaySpeaker);
        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back, while every later toggle is saved at once.
        speakerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.putValueInScope(AppUtil.getContext(), "message_play_speaker", isChecked,true);
            }
        });

        boolean isChocked = (boolean) PreferenceUtil.getValue(AppUtil.getContext(), "message_tips_chock", true);
        vibrateCheckBox = findViewById(R.id.settings_cb_chock);
        vibrateCheckBox.setChecked(isChocked);
        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.putValue(AppUtil.getContext(), "message_tips_chock", isChecked);
            }
        });

        boolean isVoice = (boolean) PreferenceUtil.getValue(AppUtil.getContext(), "message_tips_voice", true);
        voiceCheckBox = findViewById(R.id.settings_cb_voice);
        voiceCheckBox.setChecked(isVoice);
        voiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.putValue(AppUtil.getContext(), "message_tips_voice", isChecked);
            }
        });

    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.settings_btn_logout) {
            showLogoutDialog();
        } else if (resId == R.id.settings_rl_about_us) {
            launchActivity(new Intent(mContext, MeAboutActivity.class));
        } else if (resId == R.id.settings_rl_clean_cache) {
            clearCache();
        } else if (resId == R.id.settings_rl_account_security) {
            launchActivityForResult(new Intent(mContext, SecurityActivity.class),1);
        }
    }

    /**
     * 退出
     */
    public void showLogoutDialog() {
        // Logout happens only from the dialog's confirm button, and cancel does nothing here.
        new PromptDialog(this)
                .setMessage("您确定退出当前账号?")
                .setButtonTexts("确定", "取消")
                .setListener(new PromptDialog.PromptListener() {
                    @Override
                    public void onConfirm() {
                        logout();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * 退出登录
     */
    public void logout() {
        // 1.清除“私有”参数
        PreferenceUtil.clearPrivate(mContext);
        // 2.清除Login数据缓存
        LoginCache.saveLogin(null);
        // 3.关闭数据库
        DatabaseHelper.getInstance(mContext).close();
        // 4.xmpp退出
        IMManager.getInstance().closeXMPP();
        // 5.关闭页面并跳转登录
        ActivityStack.finishAll();
        // The login screen is reached through an intent action string rather than a class, so this
        // module needs no compile-time reference to it. It is launched after finishAll has run.
        launchActivity(new Intent("com.fenrorex.educate.children.login.Login"));
    }

    /**
     * 清理缓存
     */
    public void clearCache() {
        // The deletion work goes in the subscribe body and runs via handleDisposable. onSuccess
        // receives the empty string emitted at the end and only shows the success message. If any
        // step throws, onNext is not reached and no success message appears.
        mPresenter.handleDisposable(new BaseDataCallback<String>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String s) {
                showCleanSuccess(s);
            }

            // 清理结束
            public void showCleanSuccess(String s) {
                showMessage(R.string.me_clean_success);
            }
        }, new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                FileUtils2.deleteDirectoryContents(StoragePaths.cacheDir, false);
                // This empties only this app's own download directory, not the shared public one.
                File downloadDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // getExternalFilesDir returns null when external storage is unavailable, and then
                // this directory is skipped.
                if (downloadDir != null) {
                    FileUtils2.deleteDirectoryContents(downloadDir.getAbsolutePath(), false);
                }
                ImageLoaderUtil.clearCache(mContext);
                FileUtils2.deleteDirectoryContents(StoragePaths.audioDir, false);
                DatabaseHelper.getInstance(mContext).resetTables();
                FileUtils2.deleteDirectoryContents(StoragePaths.albumDir, false);

                // Emitted only after every deletion call has returned, so the success message
                // never comes before the cleanup.
                e.onNext("");
            }
        });
    }
}
