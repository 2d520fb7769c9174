/*
 * Shows the signed-in user's profile screen and sends each tapped row to another screen, a
 * presenter action, a camera-gated QR scan or a logout confirmation. setupActivityComponent builds
 * a MePresenter with this activity as its view, caches the header views and routes every row to
 * the single onClick dispatcher. It also registers a local broadcast receiver on the UserEntity
 * class name. A matching broadcast makes the presenter refresh the user and push the result back
 * through showUser. The receiver is removed in onDestroy, so registering and unregistering are
 * paired over the activity's life.
 */
package com.fenrorex.educate.children.me.activity.me;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.about.MeAboutActivity;
import com.fenrorex.educate.children.me.activity.info.UserInfoActivity;
import com.fenrorex.educate.children.me.activity.wordbook.WordBookActivity;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.QuickDialog;
import educate.dosmono.common.widget.ScanQRCodeFailedFragment;
import educate.dosmono.common.widget.ScanQRCodeFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 我的
 */
public class MeActivity extends IMVPActivity<MePresenter> implements View.OnClickListener
        , CityContract.CityView {
    private ImageView headImage;
    /**
     * Name and id lines are written only by showUser. The id goes through the me_mono_id string
     * resource as a format argument.
     */
    private TextView nameText, monoText, friendText;
    private ImageView messageIcon;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_me;
    }

    @Override
    public int initTitleRes() {
        return R.string.me_title;
    }

    @Override
    public void setupActivityComponent() {
        // The presenter must exist before any click or broadcast, because onClick and userReceiver
        // call mPresenter without a null check.
        mPresenter = new MePresenter(mContext, this);
        headImage = findViewById(R.id.me_iv_head);
        nameText = findViewById(R.id.me_tv_name);
        monoText = findViewById(R.id.me_tv_mono);
        friendText = findViewById(R.id.me_tv_friend);
        messageIcon = findViewById(R.id.me_iv_message);

        findViewById(R.id.me_ll_info).setOnClickListener(this);
        findViewById(R.id.me_rl_account).setOnClickListener(this);
        findViewById(R.id.me_rl_friend).setOnClickListener(this);
        findViewById(R.id.me_rl_diary).setOnClickListener(this);
        findViewById(R.id.me_rl_course).setOnClickListener(this);
        findViewById(R.id.me_rl_word).setOnClickListener(this);
        findViewById(R.id.me_rl_scan).setOnClickListener(this);
        findViewById(R.id.me_rl_account_security).setOnClickListener(this);
        findViewById(R.id.me_rl_about_us).setOnClickListener(this);
        findViewById(R.id.me_bt_exit).setOnClickListener(this);
        findViewById(R.id.me_rl_message).setOnClickListener(this);
        findViewById(R.id.me_rl_clean_cache).setOnClickListener(this);

        // The action is the full class name of UserEntity, so any local broadcast sent with that
        // exact action string triggers refreshUser. LocalBroadcastManager keeps these broadcasts
        // inside this app's process.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserEntity.class.getName());

        LocalBroadcastManager.getInstance(mContext).registerReceiver(userReceiver, intentFilter);
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void showUser(UserEntity entity) {
        // The header changes only for a non-null entity with a non-empty mono id; otherwise the
        // views keep whatever they showed before. The avatar loads only when its URL is non-empty,
        // with a 5 dp corner radius converted to pixels for the device's density.
        if (entity != null && !TextUtils.isEmpty(entity.getMonoId())) {
            nameText.setText(entity.getNickName());
            monoText.setText(getString(R.string.me_mono_id, entity.getMonoId()));

            if (!TextUtils.isEmpty(entity.getAvatarImg())) {
                ImageLoaderUtil.displayRoundedCornersImage(mContext, entity.getAvatarImg(),
                        headImage, DimenUtils.dp2px(mContext, 5.0F), 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, so exactly one branch runs for a registered row.
        if (v.getId() == R.id.me_ll_info) {
            launchActivity(new Intent(mContext, UserInfoActivity.class));
        } else if (v.getId() == R.id.me_bt_exit) {
            showLogoutDialog();
        } else if (v.getId() == R.id.me_rl_account) {
            mPresenter.openAccount();
        } else if (v.getId() == R.id.me_rl_friend) {
            mPresenter.openFriends();
        } else if (v.getId() == R.id.me_rl_diary) {

            // The learning diary and course screens are opened by implicit action strings. Each
            // carries a fixed integer extra (EXTRA_TYPE 1, data_from 3) that the receiving screen
            // reads.
            Intent intent = new Intent("com.fenrorex.educate.children.learndiary");
            intent.putExtra("EXTRA_TYPE", 1);
            launchActivity(intent);

        } else if (v.getId() == R.id.me_rl_course) {
            Intent intent = new Intent("com.educate.children.curriculum.choice");
            intent.putExtra("data_from", 3);
            launchActivity(intent);
        } else if (v.getId() == R.id.me_rl_word) {
            launchActivity(new Intent(mContext, WordBookActivity.class));
        } else if (v.getId() == R.id.me_rl_scan) {
            // Asks for the camera permission through RxPermissions. The scanner opens only when
            // the Boolean result is true; a denial ends silently with no message.
            Disposable disposable = new com.tbruyelle.rxpermissions2.RxPermissions(this)
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Consumer() {
                        /**
                         * 权限分配结果
                         */
                        public void onPermissionResult(Boolean isAllGranted) {
                            if (isAllGranted) {
                                ScanQRCodeFragment fragment = ScanQRCodeFragment.newInstance();
                                fragment.setListener(new ScanQRCodeFragment.ScanResultListener() {
                                    @Override
                                    public void onScanResult(String result) {
                                        handleScanResult(result);
                                    }
                                });
                                // The scanner dialog is tagged with this activity's simple class
                                // name. Its listener routes each decoded string to
                                // handleScanResult.
                                fragment.show(getSupportFragmentManager(), MeActivity.class.getSimpleName());

                            }
                        }

                        @Override
                        public void accept(Object o) throws Exception {
                            // RxJava hands the result over as Object, so it is cast to Boolean
                            // before being passed on.
                            onPermissionResult((Boolean) o);
                        }
                    });

            // Handing the subscription to the presenter ties its disposal to the presenter's own
            // cleanup.
            mPresenter.addDisposable(disposable);
        } else if (v.getId() == R.id.me_rl_account_security) {
            mPresenter.openSecurity();
        } else if (v.getId() == R.id.me_rl_about_us) {
            launchActivity(new Intent(mContext, MeAboutActivity.class));
        } else if (v.getId() == R.id.me_rl_message) {
        } else if (v.getId() == R.id.me_rl_clean_cache) {
            mPresenter.clearCache();

        }
    }

    /**
     * Only the confirm button calls logout. The cancel handler is empty, so choosing it changes
     * nothing.
     */
    public void showLogoutDialog() {
        new QuickDialog(mContext)
                .setTitle("退出")
                .setMessage("您确定退出当前账号?")
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.logout();
                    }
                })
                .setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    /**
     * 处理二维码扫描结果
     */
    private void handleScanResult(String result) {
        // Vibration comes before parsing, so valid and invalid codes give the same feedback.
        vibrate3();
        //不是个人名片二维码时,告知无效二维码
        if (result.contains("fenrorex")) {
            // A personal card code splits on "/" into at least five parts, with "fenrorex" first
            // and "person" fourth. For example, "fenrorex/a/b/person/1001" opens the friend page
            // for monoId "1001".
            String[] array = result.split("/");
            // split drops trailing empty parts, so "fenrorex/a/b/person/" has length 4 and falls
            // through to the failure dialog. A first part such as "fenrorex:" also fails.
            if (array.length > 4 && "fenrorex".equals(array[0])
                    && "person".equals(array[3])) {
                Intent launchIntent = new Intent("com.fenrorex.educate.message.chat.FriendInfoActivity");
                launchIntent.putExtra("EXTRA_USER_MONOID", array[4]);
                LogUtils.i("" + array[4]);
                // The friend page is opened by action string, with the fifth path part passed as
                // the mono id.
                launchActivity(launchIntent);
                // Returning here keeps the failure dialog from also showing after a successful
                // match.
                return;
            }
        }
        // Every result that does not match the personal-card layout is shown in the failure dialog
        // with its raw text.
        ScanQRCodeFailedFragment.newInstance(result)
                .show(getSupportFragmentManager(), MeActivity.class.getSimpleName());
    }

    @SuppressLint({"MissingPermission"})
    private void vibrate3() {
        // A single 200 ms vibration through the system vibrator service.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so only the UserEntity broadcast leads to a refresh.
            if (UserEntity.class.getName().equals(intent.getAction())) {
                (mPresenter).refreshUser();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in setupActivityComponent, so no refresh reaches a
        // destroyed activity.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(userReceiver);
    }
}
