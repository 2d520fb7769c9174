/*
 * Offers the same profile screen as a fragment and adds a settings row. The presenter is built in
 * setupFragmentComponent, views are bound and click routing is set in initView, and the UserEntity
 * broadcast receiver is registered in initData. That receiver is unregistered in onDestroy before
 * the superclass runs. The camera permission request, the scanner and the failure dialog all go
 * through the host activity, so these paths need the fragment to be attached. A user broadcast
 * leads to refreshUser in the presenter, which calls back into showUser.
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
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.about.MeAboutActivity;
import com.fenrorex.educate.children.me.activity.info.UserInfoActivity;
import com.fenrorex.educate.children.me.activity.settings.SettingsActivity;
import com.fenrorex.educate.children.me.activity.wordbook.WordBookActivity;

import educate.dosmono.common.activity.IMVPFragment;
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
public class MeFragment extends IMVPFragment<CityContract.CityPresenter> implements View.OnClickListener
    , CityContract.CityView {

    /**
     * Header views cached in initView and written only by showUser.
     */
    private ImageView headImage;
    private TextView nameText, monoText;

    /**
     * Set through setListener; MeFragmentListener declares no methods, so the field holds the
     * reference and nothing more.
     */
    private MeFragmentListener listener;

    /**
     * 获取一个默认的fragment实例
     *
     * @return 实例
     */
    public static MeFragment newInstance() {
        // The arguments Bundle is empty; the fragment takes no creation parameters.
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public interface MeFragmentListener{

    }
    /**
     * 设置fragment交互监听
     *
     * @param listener fragment交互
     */
    public void setListener(MeFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View initContextView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the framework, not this call, adds the view to the container.
        return inflater.inflate(R.layout.me_fragment_me, container, false);
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        headImage = view.findViewById(R.id.me_iv_head);
        nameText = view.findViewById(R.id.me_tv_name);
        monoText = view.findViewById(R.id.me_tv_mono);
        view.findViewById(R.id.me_ll_info).setOnClickListener(this);
        view.findViewById(R.id.me_rl_account).setOnClickListener(this);
        view.findViewById(R.id.me_rl_friend).setOnClickListener(this);
        view.findViewById(R.id.me_rl_diary).setOnClickListener(this);
        view.findViewById(R.id.me_rl_course).setOnClickListener(this);
        view.findViewById(R.id.me_rl_setting).setOnClickListener(this);
        view.findViewById(R.id.me_rl_word).setOnClickListener(this);
        view.findViewById(R.id.me_rl_scan).setOnClickListener(this);
        view.findViewById(R.id.me_rl_account_security).setOnClickListener(this);
        view.findViewById(R.id.me_rl_about_us).setOnClickListener(this);
        view.findViewById(R.id.me_bt_exit).setOnClickListener(this);
        view.findViewById(R.id.me_rl_clean_cache).setOnClickListener(this);
    }

    @Override
    public void setupFragmentComponent() {
        // The presenter gets the fragment's context and this fragment as its CityView.
        mPresenter = new MePresenter(getContext(), this);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registration is paired with the unregister call in onDestroy. A broadcast whose action
        // equals the UserEntity class name leads to refreshUser.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserEntity.class.getName());

        LocalBroadcastManager.getInstance(mContext).registerReceiver(userReceiver, intentFilter);
    }

    @Override
    public void showUser(UserEntity entity) {
        // The header changes only when the mono id is non-empty. The avatar is drawn with 5 dp
        // corners converted to pixels, and only for a non-empty URL.
        if (!TextUtils.isEmpty(entity.getMonoId())) {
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
        // Dispatches on view id, so one branch runs per click. Unlike the activity, this version
        // also handles the settings row.
        if (v.getId() == R.id.me_ll_info) {
            launchActivity(new Intent(mContext, UserInfoActivity.class));
        }else  if (v.getId() == R.id.me_bt_exit) {
            showLogoutDialog();
        } else  if (v.getId() == R.id.me_rl_account) {
            mPresenter.openAccount();
        } else  if (v.getId() == R.id.me_rl_setting) {
            // Settings opens through its own static start helper with the fragment's context.
            SettingsActivity.start(getContext());

        } else if (v.getId() == R.id.me_rl_friend) {
            mPresenter.openFriends();
        } else if (v.getId() == R.id.me_rl_diary) {

            // The diary and course screens are opened by implicit action strings carrying fixed
            // extras (EXTRA_TYPE 1, data_from 3).
            Intent intent = new Intent("com.fenrorex.educate.children.learndiary");
            intent.putExtra("EXTRA_TYPE", 1);
            launchActivity(intent);

        } else if (v.getId() == R.id.me_rl_course) {
            Intent intent = new Intent("com.educate.children.curriculum.choice");
            intent.putExtra("data_from", 3);
            launchActivity(intent);
        } else if (v.getId() == R.id.me_rl_word) {
            launchActivity(new Intent(mContext, WordBookActivity.class));
        } else if(v.getId() == R.id.me_rl_scan) {
            // Permission is requested against the host activity. The scanner appears only when the
            // Boolean result is true; a denial does nothing.
            Disposable disposable = new com.tbruyelle.rxpermissions2.RxPermissions(getActivity())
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
                                // Uses the host activity's fragment manager and tags the dialog
                                // with MeActivity's simple name, the same tag the activity uses.
                                fragment.show(getActivity().getSupportFragmentManager(), MeActivity.class.getSimpleName());

                            }
                        }

                        @Override
                        public void accept(Object o) throws Exception {
                            // The emitted Object is cast to Boolean before the grant check.
                            onPermissionResult((Boolean) o);
                        }
                    });

            // The presenter keeps the subscription so it is disposed together with the presenter.
            mPresenter.addDisposable(disposable);
        }else if (v.getId() == R.id.me_rl_account_security) {
            mPresenter.openSecurity();
        } else if (v.getId() == R.id.me_rl_about_us) {
            launchActivity(new Intent(mContext, MeAboutActivity.class));
        } else if (v.getId() == R.id.me_rl_clean_cache) {
            mPresenter.clearCache();

        }
    }

    /**
     * Only the confirm button calls the presenter's logout; the cancel handler is empty.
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
        // Feedback vibration runs first, whether or not the code turns out to be valid.
        vibrate4();
        //不是个人名片二维码时,告知无效二维码
        if (result.contains("fenrorex")) {
            // A valid code has at least five "/"-separated parts, with "fenrorex" first and
            // "person" fourth. For example, "fenrorex/x/y/person/42" opens the friend page for
            // "42". Trailing empty parts are dropped by split, so "fenrorex/x/y/person/" fails.
            String[] array = result.split("/");
            if (array.length > 4 && "fenrorex".equals(array[0])
                    && "person".equals(array[3])) {
                Intent launchIntent = new Intent("com.fenrorex.educate.message.chat.FriendInfoActivity");
                // The fifth path part becomes the mono id extra for the friend page, which is
                // opened by action string.
                launchIntent.putExtra("EXTRA_USER_MONOID", array[4]);
                LogUtils.i("" + array[4]);
                launchActivity(launchIntent);
                // Stops here so a matched code never also shows the failure dialog.
                return;
            }
        }
        // Any non-matching text is shown unchanged in the failure dialog on the host activity's
        // fragment manager.
        ScanQRCodeFailedFragment.newInstance(result)
                .show(getActivity().getSupportFragmentManager(), MeActivity.class.getSimpleName());
    }

    @SuppressLint({"MissingPermission"})
    private void vibrate4(){
        // Gets the vibrator through the host activity and vibrates once for 200 ms.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService( Context.VIBRATOR_SERVICE );
        vibrator.vibrate( 200 );
    }
    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only for the UserEntity action registered in initData.
            if (UserEntity.class.getName().equals(intent.getAction())) {

                (mPresenter).refreshUser();
            }
        }
    };
    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so the receiver is gone before the base class tears
        // down.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(userReceiver);
        super.onDestroy();
    }
}
