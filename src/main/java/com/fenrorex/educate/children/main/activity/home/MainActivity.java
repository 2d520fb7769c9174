package com.fenrorex.educate.children.main.activity.home;

import android.Manifest.permission;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.me.activity.me.MeFragment;
import com.fenrorex.educate.message.chat.CircleFragment;
import com.fenrorex.educate.message.chat.ContactFragment;
import com.fenrorex.educate.message.chat.MagicChatFragment;
import com.fenrorex.educate.message.chat.entity.TabEntity;
import com.fenrorex.educate.message.circle.EditLearnDiaryActivity;
import com.flyco.tablayout.CommonTabLayout;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.bean.UpgradeBean;
import educate.dosmono.common.dialog.TextDialog;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.upgrade.UpgradeHelper;
import educate.dosmono.common.widget.textview.StrokeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends IMVPActivity<HomePresenter2> implements HomeContract2.HomeContractView {


    private CommonTabLayout tabLayout;

    private List<Fragment> fragments;
    private FragmentManager fragmentManager;

    private static final List<String> fragmentTags = Arrays.asList("corner", "accompany", "contact", "circle", "me");

    private String[] itemNames;
    private String[] itemTitles;
    private Integer[] selectedIcons = new Integer[]{
            R.mipmap.main_icon_bottom_corner_sel,
            R.mipmap.main_icon_bottom_message_sel,
            R.mipmap.main_icon_bottom_contact_sel,
            R.mipmap.main_icon_bottom_circle_sel,
            R.mipmap.main_icon_bottom_me_sel};
    private Integer[] normalIcons = new Integer[]{
            R.mipmap.main_icon_bottom_corner,
            R.mipmap.main_icon_bottom_message,
            R.mipmap.main_icon_bottom_contact,
            R.mipmap.main_icon_bottom_circle,
            R.mipmap.main_icon_bottom_me};
    private ArrayList<com.flyco.tablayout.listener.CustomTabEntity> tabEntities = new ArrayList<>();

    /**
     * 未读消息回调
     */
    private BaseDataCallback<Integer> unreadCallback;
    private educate.dosmono.common.dialog.TextDialog upgradeDialog;
    private RelativeLayout rightLayout;
    private TextView rightText;
    private ImageView rightIcon;
    private StrokeTextView titleView;
    private Toolbar toolbar;
    private int currentIndex = 0;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.main_activity_main;
    }
    
    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new HomePresenter2(this, this);
        // the IM manager binds to the chat service before any screen the home page opens sends
        educate.dosmono.common.util.IMManager.getInstance();

        tabLayout = findViewById(R.id.main_navigation);

        mPresenter.addDisposable(new com.tbruyelle.rxpermissions2.RxPermissions(this).requestEach(
                permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION,
                permission.RECORD_AUDIO,
                permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE
        ).subscribe(result -> {
            if (result.name.equals(permission.ACCESS_FINE_LOCATION) || result.name.equals(permission.ACCESS_COARSE_LOCATION)) {
                if (!result.granted) {
                    LogUtils.i("not granted location permission");
                }
            } else if (result.name.equals(permission.RECORD_AUDIO)) {
                if (!result.granted) {
                    LogUtils.i("not granted record audio permission");
                }
            } else if (result.name.equals(permission.WRITE_EXTERNAL_STORAGE)) {
                if (result.granted) {
                    mPresenter.checkUpgrade();
                }
            }
        }));
    }

    @Override
    public void setTitle(String str) {
        if (titleView != null){
            titleView.setText(str);
        }
    }

    @Override
    public void setTitle(int pagerPosition) {
        setTitle(itemTitles[pagerPosition]);
        rightIcon.setVisibility(View.GONE);
        if (pagerPosition == 1 || pagerPosition == 2) {
            rightIcon.setImageResource(R.drawable.nav_icon_add);
            rightIcon.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (itemNames == null) {
            itemNames = getResources().getStringArray(R.array.home_page_item_name);
        }

        for (int i = 0; i < itemNames.length; i++) {
            tabEntities.add(new TabEntity(itemNames[i], selectedIcons[i], normalIcons[i]));
        }
        tabLayout.setTabData(tabEntities);
        initFragments(savedInstanceState);
        bindPresenterCallbacks();

    }

    private void initFragments(Bundle savedInstanceState) {

        fragments = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();

        fragments.add(0, fragmentManager.findFragmentByTag(fragmentTags.get(0)));
        if (fragments.get(0) == null) {
            try {
                MonoFragment frag = MonoFragment.newInstance();
                frag.setOnMonoClickListener(()->{
                    tabLayout.setCurrentTab(2);
                    setTitle(2);
                    selectTab(2);
                });
                fragments.set(0, frag);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }


        fragments.add(1, fragmentManager.findFragmentByTag(fragmentTags.get(1)));
        if (fragments.get(1) == null) {
            try {
                fragments.set(1, MagicChatFragment.newInstance());
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        fragments.add(2, fragmentManager.findFragmentByTag(fragmentTags.get(2)));
        if (fragments.get(2) == null) {
            try {
                fragments.set(2, ContactFragment.newInstance());
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        fragments.add(3, fragmentManager.findFragmentByTag(fragmentTags.get(3)));
        if (fragments.get(3) == null) {
            try {
                fragments.set(3, CircleFragment.newInstance());
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        fragments.add(4, fragmentManager.findFragmentByTag(fragmentTags.get(4)));
        if (fragments.get(4) == null) {
            try {
                MeFragment fragment = MeFragment.newInstance();
                fragment.setListener(new MainActivityMeListener(this));
                fragments.set(4, fragment);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        for (int i = 0, size = fragments.size(); i < size; i++) {
            if (fragments.get(i).isAdded()) {
                fragmentManager.beginTransaction().hide(fragments.get(i)).commitAllowingStateLoss();
            }
        }


        if (savedInstanceState != null) {
            int savedIndex = savedInstanceState.getInt("currentId", 0);
            if (savedIndex >= 0 && savedIndex <= 4) {
                currentIndex = savedIndex;
            }
        }
        switchFragment(currentIndex, false);
    }


    public void bindPresenterCallbacks() {
        //===========
        //底部导航栏
        tabLayout.setCurrentTab(0);
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                MainActivity.this.setTitle(position);
                selectTab(position);
            }

            @Override
            public void onTabReselect(int position) {
                selectTab(position);
            }
        });

        //===========
        //未读消息监听
        unreadCallback = new BaseDataCallback() {

            @Override
            public void onSuccess(Object o) {
                handleUnreadCount((Integer) o);
            }

            @Override
            public void onFinish() {
            }

            public void handleUnreadCount(Integer unreadingCount) {


                if (unreadingCount > 0) {
                    tabLayout.showMsg(1, 0);
                    tabLayout.setMsgMargin(1, unreadingCount > 99 ? -12 : -8, 2);
                    tabLayout.showMsg(1, unreadingCount);
                } else {
                    tabLayout.hideMsg(1);
                }

            }

            @Override
            public void onFail(String message) {
                LogUtils.e("get unreadmsgcount fail");
            }
        };
        mPresenter.loadUnreadTotal(unreadCallback);
        mPresenter.loadUnreadCount(unreadCallback);


        //===========
        //实时更新联系人和圈子的小红点
        mPresenter.checkGroupRequest(new BaseDataCallback() {
            @Override
            public void onSuccess(Object o) {
                updateCircleDot((Boolean) o);
            }

            @Override
            public void onFinish() {
            }

            public void updateCircleDot(Boolean hasRequest) {
                if (hasRequest) {
                    tabLayout.showDot(3);
                } else {
                    tabLayout.hideMsg(3);
                }
            }

        });

        mPresenter.checkFriendRequest(new BaseDataCallback() {
            @Override
            public void onSuccess(Object o) {
                updateContactDot((Boolean) o);
            }

            @Override
            public void onFinish() {
            }

            public void updateContactDot(Boolean hasRequest) {
                if (hasRequest) {
                    tabLayout.showDot(2);
                } else {
                    tabLayout.hideMsg(2);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentId", currentIndex);
    }

    private void switchFragment(int position, boolean animation) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (fragments.get(position).isAdded()) {
            fragmentTransaction.hide(fragments.get(currentIndex));
            fragmentTransaction.show(fragments.get(position));
            View view;
            if ((view = fragments.get(position).getView()) != null) {
                view.requestLayout();
            }

        } else {

            fragmentTransaction.hide(fragments.get(currentIndex));
            fragmentTransaction.add(R.id.main_content, fragments.get(position), fragmentTags.get(position));
            fragmentTransaction.show(fragments.get(position));
        }

        fragmentTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        fragmentTransaction.commitAllowingStateLoss();

        currentIndex = position;
    }

    //选择
    private void selectTab(int pagerPosition) {
        switchFragment(pagerPosition, true);
    }


    @Override
    protected void initToolbar(int toolbarTitle) {
        toolbar = findViewById(R.id.toolbar);
        rightLayout = findViewById(R.id.main_rl_right);
        rightText = findViewById(R.id.main_tv_right);
        rightIcon = findViewById(R.id.main_iv_right);
        titleView = findViewById(R.id.titleBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        if (itemTitles == null) {
            itemTitles = getResources().getStringArray(R.array.home_page_item_title);
        }
        setTitle(itemTitles[0]);
        setTitleBar(toolbar);

        rightLayout.setOnClickListener((v) -> {
            if (currentIndex == 1 || currentIndex == 2) {
                if (mPresenter == null) {
                    mPresenter = new HomePresenter2(this, this);
                }
                mPresenter.showAddMenu(this, rightLayout);
            } else if (currentIndex == 3) {
                EditLearnDiaryActivity.start(MainActivity.this);
            } else if (currentIndex == 4) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPresenter != null && unreadCallback != null) {
            mPresenter.loadUnreadTotal(unreadCallback);
        }
    }

    @Override
    public void showUpgrade(UpgradeBean.BodyBean result) {
        dismissUpgradeDialog();
        boolean forceUpgrade = result.getForces() == 1;
        upgradeDialog = TextDialog.showTextWithButtons(getSupportFragmentManager(),
                getString(R.string.text_upgrade_hint),
                result.getDescription(),
                forceUpgrade ? null : getString(R.string.text_cancel),
                UpgradeHelper.isApkReady(result.getUrl()) ? getString(R.string.text_upgrade_install) : getString(R.string.text_confirm),
                stable -> {
                    if (!stable) {
                        if (TextUtils.isEmpty(result.getUrl()) || !result.getUrl().startsWith("http")) {
                            showMessage("版本升级地址有误，请联系客服000-00000000");
                        } else
                            UpgradeHelper.instance.startUpgrade(mContext, result);
                    }
                }, !forceUpgrade);
        upgradeDialog.setDismissOnClick(!forceUpgrade);
    }

    private void dismissUpgradeDialog() {
        if (upgradeDialog != null) {
            if (upgradeDialog.isVisible())
                upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismissUpgradeDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (mPresenter != null) {
            mPresenter.loadUnreadTotal(unreadCallback);
            mPresenter.loadUnreadCount(unreadCallback);
            RxBus.getInstance().post(new Stub());
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 后台运行
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
