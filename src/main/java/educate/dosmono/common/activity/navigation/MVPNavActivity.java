/*
 * Base activity for screens with a left slide-out navigation panel. onCreate looks up each panel
 * row and icon, registers the activity as their click listener, hides the row for the current
 * screen and picks background and icons from the course language. A row click becomes a TYPE
 * constant passed to the presenter's navigation method only when the presenter is a
 * NavigationPresenter; two rows first request runtime permissions and navigate only if all are
 * granted. The presenter calls back through onCallback, which hands the type back to it to open
 * the target. A one-time guide dialog is posted from onCreate and cancelled in onDestroy.
 */
package educate.dosmono.common.activity.navigation;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tbruyelle.rxpermissions2.RxPermissions;

import educate.dosmono.common.R;
import educate.dosmono.common.activity.status.StatusMVPActivity;
import educate.fenrorex.common.bean.AuthorityManagementBean;
import educate.dosmono.common.dialog.NavigationDialog;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.listener.INavItemClickListener;
import educate.dosmono.common.mvp.IPresenter;
import educate.dosmono.common.util.PreferenceUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 需要左侧滑动栏的Activity继承这个
 */
public abstract class MVPNavActivity<P extends IPresenter> extends StatusMVPActivity<P> implements View.OnClickListener, INavItemClickListener {
    // common navigation
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_CURRICULUM = 1;
    public static final int TYPE_LEARNING = 2;
    public static final int TYPE_TEACHER = 3;
    public static final int TYPE_MONKEY = 4;
    public static final int TYPE_MESSAGE = 5;
    public static final int TYPE_MINE = 6;
    public static final int TYPE_SET = 7;
    /**
     * TYPE_PAY and TYPE_UPDATE have no row in this panel: hideNavItem ignores them and leaves
     * every row visible, and only NavigationPresenter.navigation routes them.
     */
    public static final int TYPE_PAY = 8;
    public static final int TYPE_UPDATE = 9;

    /**
     * Row containers; each is wired to onClick in onCreate and shown or hidden by hideNavItem.
     */
    private LinearLayout mNavigationLayout;
    private LinearLayout mMainLayout;
    private LinearLayout mClassLayout;
    private LinearLayout mLearnLayout;
    private LinearLayout mTeacherLayout;
    private LinearLayout mMonkeyLayout;
    private LinearLayout mInfoLayout;
    private LinearLayout mMineLayout;
    private LinearLayout mSetLayout;

    /**
     * Icons inside the rows; setLanguageStyle swaps their images.
     */
    private ImageView mIvHome;
    private ImageView mIvClass;
    private ImageView mIvLearn;
    private ImageView mIvTeacher;
    private ImageView mIvMonkey;
    private ImageView mIvInfo;
    private ImageView mIvMine;
    private ImageView mIvSet;

    /**
     * Type of the screen that owns this panel, last set by hideNavItem; onCreate sets it to
     * TYPE_MAIN.
     */
    private int current_type = 0;

    /**
     * Guide dialog created by navigationRunnable, kept so hideSlideGuideDialog can dismiss it.
     */
    private NavigationDialog navigationDialog;

    private final Runnable navigationRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted with a delay, so it can run after the activity started
            // finishing; returning then avoids showing a dialog on a closing screen. The flag is
            // stored before the dialog is shown, so showSlideGuideDialog in later screens sees it
            // set and does not post the guide again.
            if (isFinishing()) //Activity is finishing.
                return;
            // record navigation has show
            PreferenceUtil.putValueInScope(mContext, "user_guide_navigation", true, false);
            navigationDialog = NavigationDialog.showNavigation(getSupportFragmentManager());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must already be set when super.onCreate returns, since every view is looked
        // up right after it; a missing ID gives null and the setOnClickListener calls below throw
        // a NullPointerException.
        mNavigationLayout = findViewById(R.id.nav_ll_layout);
        mMainLayout = findViewById(R.id.nav_ll_main);

        mClassLayout = findViewById(R.id.nav_ll_class);
        mLearnLayout = findViewById(R.id.nav_ll_learn);
        mTeacherLayout = findViewById(R.id.nav_ll_teacher);
        mMonkeyLayout = findViewById(R.id.nav_ll_monkey);
        mInfoLayout = findViewById(R.id.nav_ll_info);
        mMineLayout = findViewById(R.id.nav_ll_mine);
        mSetLayout = findViewById(R.id.nav_ll_set);

        mIvHome = findViewById(R.id.nav_iv_home);
        mIvClass = findViewById(R.id.nav_iv_class);
        mIvLearn = findViewById(R.id.nav_iv_learn);
        mIvTeacher = findViewById(R.id.nav_iv_teacher);
        mIvMonkey = findViewById(R.id.nav_iv_monkey);
        mIvInfo = findViewById(R.id.nav_iv_info);
        mIvMine = findViewById(R.id.nav_iv_mine);
        mIvSet = findViewById(R.id.nav_iv_set);

        // All rows share this one listener; onClick tells them apart by view ID.
        mMainLayout.setOnClickListener(this);
        mClassLayout.setOnClickListener(this);
        mLearnLayout.setOnClickListener(this);
        mTeacherLayout.setOnClickListener(this);
        mMonkeyLayout.setOnClickListener(this);
        mInfoLayout.setOnClickListener(this);
        mMineLayout.setOnClickListener(this);
        mSetLayout.setOnClickListener(this);
        // 动态隐藏navi
        hideNavItem(TYPE_MAIN);

        // A language ID of 0 passes false and any other ID passes true, for example ID 3 gives
        // true.
        setLanguageStyle(CourseHelper.getLanguageId(mContext) != 0);

        // Called last because the guide is posted on mMainLayout, which must already be looked up.
        showSlideGuideDialog();
    }

    /**
     * 显示侧滑菜单说明。
     */
    private void showSlideGuideDialog() {
        // Screens whose TAG matches one of these four names never show the guide; others post it
        // after 300 ms only while the stored flag is not true. The stored value is cast to Boolean
        // and unboxed for the comparison.
        if (!TAG.equals("HomeActivity")
                && !TAG.equals("SchoolExaminationActivity")
                && !TAG.equals("FillingActivity")
                && !TAG.equals("RiskActivity"))
            if ((Boolean) PreferenceUtil.getValueInScope(mContext, "user_guide_navigation", false, false) != true)
                mMainLayout.postDelayed(navigationRunnable, 300);
    }

    /**
     * 隐藏侧滑菜单说明
     */
    private void hideSlideGuideDialog() {
        // Removing the callback first stops a pending post from showing the dialog during
        // destruction; the null check covers a layout that was never assigned.
        if (mMainLayout != null)
            mMainLayout.removeCallbacks(navigationRunnable);
        if (navigationDialog != null) {
            // dismiss is called only on a dialog currently shown, and the reference is cleared
            // either way.
            if (navigationDialog.isVisible()) {
                navigationDialog.dismiss();
            }
            navigationDialog = null;
        }
    }

    /**
     * 隐藏底部的项
     */
    protected void hideNavItem(int type) {
        // Subclasses call this with their own TYPE to hide the row for their screen. Every row is
        // first reset to VISIBLE so a later call does not leave an earlier row hidden:
        // hideNavItem(TYPE_MINE) after onCreate's hideNavItem(TYPE_MAIN) shows the main row again
        // and hides only the mine row.
        this.current_type = type;
        // 默认显示所有
        mMainLayout.setVisibility(View.VISIBLE);
        mClassLayout.setVisibility(View.VISIBLE);
        mLearnLayout.setVisibility(View.VISIBLE);
        mTeacherLayout.setVisibility(View.VISIBLE);
        mMonkeyLayout.setVisibility(View.VISIBLE);
        mInfoLayout.setVisibility(View.VISIBLE);
        mMineLayout.setVisibility(View.VISIBLE);
        mSetLayout.setVisibility(View.VISIBLE);
        // 当前页面隐藏
        switch (current_type) {
            case TYPE_MAIN:
                mMainLayout.setVisibility(View.GONE);
                break;
            case TYPE_CURRICULUM:
                mClassLayout.setVisibility(View.GONE);
                break;
            case TYPE_LEARNING:
                mLearnLayout.setVisibility(View.GONE);
                break;
            case TYPE_TEACHER:
                mTeacherLayout.setVisibility(View.GONE);
                break;
            case TYPE_MONKEY:
                mMonkeyLayout.setVisibility(View.GONE);
                break;
            case TYPE_MESSAGE:
                mInfoLayout.setVisibility(View.GONE);
                break;
            case TYPE_MINE:
                mMineLayout.setVisibility(View.GONE);
                break;
            case TYPE_SET:
                mSetLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 禁止或者开启左侧滑动栏
     */
    protected void setSlideDrawer(DrawerLayout drawerLayout, boolean enable) {
        // A null drawer is ignored. LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks the
        // swipe, while LOCK_MODE_UNLOCKED restores normal opening.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * 设置图标样式
     */
    protected void setLanguageStyle(boolean isChinese) {
        // 设置背景
        if ("HomeActivity".equals(TAG)) { // 首页
            // On the home screen only the colour changes with the language; other screens use a
            // colour when isChinese is true and a bitmap background when it is false.
            mNavigationLayout.setBackgroundColor(ContextCompat.getColor(mContext, isChinese ? R.color.app_khaki : R.color.app_yellow_50));
        } else { // 关卡
            if (isChinese) {
                mNavigationLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_khaki));
            } else {
                mNavigationLayout.setBackgroundResource(R.mipmap.nav_ic_left_backgroud_zh);
            }
        }
        // 设置图标
        mIvHome.setImageResource(isChinese ? R.mipmap.nav_ic_home : R.mipmap.nav_ic_home_zh);
        // As with the home icon, each icon pairs a base image with a _zh variant, and the _zh one
        // is used when isChinese is false.
        mIvClass.setImageResource(isChinese ? R.mipmap.nav_ic_class : R.mipmap.nav_ic_class_zh);
        mIvLearn.setImageResource(isChinese ? R.mipmap.nav_ic_learn : R.mipmap.nav_ic_learn_zh);
        mIvTeacher.setImageResource(isChinese ? R.mipmap.nav_ic_teacher : R.mipmap.nav_ic_teacher_zh);
        mIvMonkey.setImageResource(isChinese ? R.mipmap.nav_ic_monkey : R.mipmap.nav_ic_monkey_zh);
        mIvInfo.setImageResource(isChinese ? R.mipmap.nav_ic_message : R.mipmap.nav_ic_message_zh);
        mIvMine.setImageResource(isChinese ? R.mipmap.nav_ic_me : R.mipmap.nav_ic_me_zh);
        mIvSet.setImageResource(isChinese ? R.mipmap.nav_ic_settings : R.mipmap.nav_ic_settings_zh);
    }

    @Override
    public void onClick(View v) {
        // The main, class, teacher, monkey, info and mine rows go straight to the presenter; the
        // click does nothing when the presenter is not a NavigationPresenter, and the instanceof
        // test is also false for null.
        if (v.getId() == R.id.nav_ll_main) { // 启动主页
            if (mPresenter != null && mPresenter instanceof NavigationPresenter) {
                ((NavigationPresenter) mPresenter).navigation(TYPE_MAIN, this);
            }
        } else if (v.getId() == R.id.nav_ll_class) { // 启动课程安排
            if (mPresenter != null && mPresenter instanceof NavigationPresenter) {
                ((NavigationPresenter) mPresenter).navigation(TYPE_CURRICULUM, this);
            }
        } else if (v.getId() == R.id.nav_ll_learn) { // 启动跟读翻译
            // RxPermissions emits one combined result that is true only when camera and both
            // storage permissions are granted, so one refusal means no navigation and no message.
            Disposable permissionDisposable = new RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() { // 请求连续权限
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) { // 全部已授权
                        if (mPresenter != null && mPresenter instanceof NavigationPresenter) {
                            ((NavigationPresenter) mPresenter).navigation(TYPE_LEARNING, MVPNavActivity.this);
                        }
                    }
                }
            });

            // The subscription is handed to the presenter through addDisposable; without a
            // presenter it is left untracked.
            if (mPresenter != null) {
                mPresenter.addDisposable(permissionDisposable);
            }
        } else if (v.getId() == R.id.nav_ll_teacher) { // 开启托马斯导学
            if (mPresenter != null && mPresenter instanceof NavigationPresenter) {
                ((NavigationPresenter) mPresenter).navigation(TYPE_TEACHER, this);
            }
        } else if (v.getId() == R.id.nav_ll_monkey) { // 启动猴子狂热
            if (mPresenter != null && mPresenter instanceof NavigationPresenter) {
                ((NavigationPresenter) mPresenter).navigation(TYPE_MONKEY, this);
            }
        } else if (v.getId() == R.id.nav_ll_info) { // 启动消息通知
            if (mPresenter != null && mPresenter instanceof NavigationPresenter) {
                ((NavigationPresenter) mPresenter).navigation(TYPE_MESSAGE, this);
            }
        } else if (v.getId() == R.id.nav_ll_mine) { // 启动个人中心
            if (mPresenter != null && mPresenter instanceof NavigationPresenter) {
                ((NavigationPresenter) mPresenter).navigation(TYPE_MINE, this);
            }
        } else if (v.getId() == R.id.nav_ll_set) { // 启动设置界面
            // Same pattern as the learn row, with READ_SMS as the only permission needed before
            // settings opens.
            Disposable permissionDisposable = new RxPermissions(this).request(Manifest.permission.READ_SMS
            ).subscribe(new Consumer<Boolean>() { // 请求连续权限
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) { // 全部已授权
                        if (mPresenter != null && mPresenter instanceof NavigationPresenter) {
                            ((NavigationPresenter) mPresenter).navigation(TYPE_SET, MVPNavActivity.this);
                        }
                    }
                }
            });

            if (mPresenter != null) {
                mPresenter.addDisposable(permissionDisposable);
            }
        }
    }

    /**
     * Reached from NavigationPresenter.navigation once its network check passes; it hands the same
     * type to openNavigtation, which starts the target screen.
     */
    @Override
    public void onCallback(int type) {
        if (mPresenter != null && mPresenter instanceof NavigationPresenter) {
            ((NavigationPresenter) mPresenter).openNavigtation(type);
        }
    }

    /**
     * Always returns false here; subclasses may override it.
     */
    @Override
    public boolean onInterceptHint(AuthorityManagementBean.BodyBean bean) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The guide is torn down before super.onDestroy so no delayed post can show it on a
        // destroyed activity.
        hideSlideGuideDialog();
        super.onDestroy();
    }
}
