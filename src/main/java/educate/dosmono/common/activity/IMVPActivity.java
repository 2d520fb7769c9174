/*
 * Base activity for the MVP screens: onCreate sets up ImmersionBar, inflates the layout returned
 * by initContextView, and wires the toolbar and title. It then runs setupActivityComponent,
 * initData and the presenter's initData with the launch intent. Lifecycle callbacks and activity
 * results go to the presenter when one is set. It also provides the shared view contract: toasts,
 * one tracked loading dialog and one tracked text dialog, empty-data views, and user and course
 * lookup. A touch outside a focused input field hides the soft keyboard.
 */
package educate.dosmono.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;

import educate.dosmono.common.R;
import educate.dosmono.common.data.CourseManager;
import educate.dosmono.common.data.UserDbHelper;
import educate.dosmono.common.dialog.LoadingDialog;
import educate.dosmono.common.dialog.TextDialog;
import educate.fenrorex.common.entity.Course;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.AudioPlayer;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.PreferenceUtil;
import educate.dosmono.common.util.ToastUtil;

public abstract class IMVPActivity<P extends IPresenter> extends AppCompatActivity implements IActivity, IView {

    /**
     * getClass runs on the concrete subclass, so the tag names that subclass.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Left for the subclass to assign; it may stay null, so every use is null-checked, and it is
     * cleared in onDestroy.
     */
    protected P mPresenter;
    protected LoadingDialog mLoadingDialog;
    protected Context mContext;
    private TextDialog mTextDialog;
    /**
     * True only between onStart and onStop; it gates toasts and the default loading dialog.
     */
    private boolean isVisible = false;
    private ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout because initToolbar and the setTitleBar methods use it without
        // a null check.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
        mImmersionBar.statusBarDarkFont(true);
        LogUtils.i("onCreate  " + TAG);
        // Any exception from the subclass hooks is printed and swallowed, and the activity stays
        // open with whatever steps had finished.
        try {
            int layoutResID = initContextView(savedInstanceState);
            //如果initContextView返回0,框架则不会调用setContentView()
            if (layoutResID != 0) {
                setContentView(layoutResID);
                initToolbar(R.drawable.bt_back);
                if (initTitleRes() != 0) {
                    this.setTitle(getString(initTitleRes()));
                }
            }
            // Set even when no layout is used, and before setupActivityComponent and initData so
            // both can rely on it.
            mContext = this;
            this.setupActivityComponent();
            initData(savedInstanceState);
            if (mPresenter != null) {
                mPresenter.initData(this.getIntent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(String newTitle) {
        if (!TextUtils.isEmpty(newTitle)) {
            TextView titleView = findViewById(R.id.titleBar);
            if (titleView != null) {
                titleView.setText(newTitle);
            }
        }
    }

    protected void initToolbar(@DrawableRes int id) {
        initToolbar(id, null);
    }

    /**
     * Does nothing when the layout has no toolbar. Otherwise the toolbar's own title is blanked
     * and it becomes the support action bar. With no listener, the navigation icon calls
     * killMyself and finishes the activity.
     */
    protected void initToolbar(@DrawableRes int id, View.OnClickListener listener) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            mImmersionBar.titleBar(toolbar);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(id);
            if (listener == null) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        killMyself();
                    }
                });
            } else {
                toolbar.setNavigationOnClickListener(listener);
            }
        }
    }


    /**
     * Uses the bar created in onCreate, so these methods work only from onCreate onward.
     */
    protected void initImmersionBar(View view) {
        mImmersionBar.titleBar(view);
    }

    protected void setTitleBar(View view) {
        mImmersionBar.titleBar(view);
    }

    protected void setTitleBar(@IdRes int id) {
        mImmersionBar.titleBar(id);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.i("onDestroy  " + TAG);
        // Releases the shared AudioPlayer whenever any activity of this type is destroyed.
        AudioPlayer.getInstance().release();
        // The presenter is destroyed and dropped before super.onDestroy, and the bar is destroyed
        // after it.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        mPresenter = null;
        super.onDestroy();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }

    @Override
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible)
                    ToastUtil.show(IMVPActivity.this, message);
            }
        });
    }


    @Override
    public void showMessage(@StringRes int stringId) {
        showMessage(getString(stringId));
    }

    @Override
    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showLoading() {
        if (isVisible)
            showLoading(R.string.text_loading);
    }

    @Override
    public void showLoading(@StringRes int stringId) {
        // Dismissing first keeps at most one loading dialog tracked, so hideLoading can always
        // close it.
        hideLoading();
        mLoadingDialog = LoadingDialog.showLoading(getSupportFragmentManager(), stringId, false);
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissSafely();
            mLoadingDialog = null;
        }
    }

    @Override
    public void showTextDialog(String title, String content, String positive, String negative, TextDialog.ButtonClickListener listener, boolean cancelable) {
        // An open text dialog is dismissed before the new one is shown, so only one is tracked.
        if (mTextDialog != null) {
            mTextDialog.dismiss();
            mTextDialog = null;
        }
        mTextDialog = TextDialog.showTextWithButtons(getSupportFragmentManager(),
                title, content,
                positive,
                negative, listener, cancelable);
    }

    @Override
    public void killMyself() {
        LogUtils.i(getClass().getSimpleName() + "-->killMyself");
        finish();
    }

    @Override
    public UserEntity getUserEntity() {
        // An empty mono id or "-1" returns null without a database query; any other id is looked
        // up.
        String user_mono_id = UserHelper.getMonoId(mContext);
        if (!TextUtils.isEmpty(user_mono_id) && !"-1".equals(user_mono_id)) {
            return UserDbHelper.findUserByMonoId(user_mono_id);
        } else {
            return null;
        }
    }

    @Override
    public Course getCourse() {
        // The stored string is parsed as a long id: "42" looks up course 42. An empty value
        // returns null, and a non-numeric value prints the NumberFormatException and returns null.
        String course_id = (String) PreferenceUtil.getValueInScope(mContext,
                "user_mono_id", "", false);
        if (!TextUtils.isEmpty(course_id)) {
            try {
                long course_id_long = Long.parseLong(course_id);
                return CourseManager.getInstance(mContext).getCourseById(course_id_long);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 空数据页面 不需要改变图片
     *
     * @param tip
     * @return
     */
    public View getEmptyView(String tip) {
        return getEmptyView(tip, -1, true);
    }

    /**
     * 空数据页面
     *
     * @param tip
     * @param imgResId
     * @param isEmptyImg 是否为空数据的图片。
     * @return
     */
    @Override
    public View getEmptyView(String tip, int imgResId, boolean isEmptyImg) {
        // Inflated with no parent, so the caller must attach it. An imgResId of -1 selects the
        // default no-data image; any other value is used as the image resource.
        View view = getLayoutInflater().inflate(R.layout.empty_data_page, null);
        ImageView empty_img = view.findViewById(R.id.empty_img);
        TextView empty_tip = view.findViewById(R.id.empty_tip);

        empty_tip.setText(tip);

        if (imgResId == -1) {
            empty_img.setImageResource(R.mipmap.defult_nodata);
        } else {
            empty_img.setImageResource(imgResId);
        }

        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View view = getCurrentFocus();
                hideKeyboard(ev, view, this);
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /** 点击edittext之外的区域，隐藏软键盘 */
    public static void hideKeyboard(MotionEvent ev, View view, Activity activity) {
        try {

            if (view != null && view instanceof EditText) {
                int[] location = {0, 0};
                view.getLocationInWindow(location);
                int left = location[0], top = location[1], right = left + view.getWidth(), bottom =
                        top + view.getHeight();

                //点击的是输入框之外的区域时隐藏软键盘
                if (ev.getRawX() < left || ev.getRawX() > right || ev.getY() < top || ev.getRawY() > bottom) {
                    IBinder token = view.getWindowToken();
                    InputMethodManager inputMethodManager = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断触摸点是否在控件范围内
    public boolean isTouchPointInView(View view, int x, int y) {
        // Uses screen coordinates and measured size, with inclusive edges: a view at (10, 20)
        // measuring 100 by 50 covers x 10 to 110 and y 20 to 70, so (110, 70) counts as inside. A
        // null view gives false.
        boolean isInView = false;
        if (view != null) {
            //获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            if (y >= top && y <= bottom && x >= left && x <= right) {
                isInView = true;
            }
        }
        return isInView;
    }
}
