/*
 * Base fragment for the MVP screens, with the same view contract as IMVPActivity. onCreateView and
 * onViewCreated hand off to initContextView and initView. Once the host activity exists, the
 * context is stored, setupFragmentComponent and initData run, and then the presenter reads the
 * host activity's intent. Activity results and destruction reach the presenter, and the loading
 * dialog lives in the child fragment manager.
 */
package educate.dosmono.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import educate.dosmono.common.R;
import educate.dosmono.common.data.CourseManager;
import educate.dosmono.common.data.UserDbHelper;
import educate.dosmono.common.dialog.LoadingDialog;
import educate.dosmono.common.dialog.TextDialog;
import educate.fenrorex.common.entity.Course;
import educate.fenrorex.common.entity.UserEntity;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.PreferenceUtil;

public abstract class IMVPFragment<P extends IPresenter> extends Fragment implements IFragment, IView {

    protected final String TAG = getClass().getSimpleName();

    protected P mPresenter;
    protected Context mContext;

    private LoadingDialog mLoadingDialog;
    protected View mView;
    /**
     * Cleared the first time the fragment is shown, so firstLoad runs at most once per instance.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initContextView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set only here, so mContext is still null during initContextView and initView.
        mContext = getActivity();
        this.setupFragmentComponent();
        initData(savedInstanceState);
        if (mPresenter != null)
            mPresenter.initData(getActivity().getIntent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null)
            mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed before the presenter is destroyed and dropped.
        hideLoading();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        mPresenter = null;
    }

    @Override
    public void showLoading() {
        showLoading(R.string.text_loading);
    }

    @Override
    public void showLoading(int stringId) {
        hideLoading();
        // Shown in the child fragment manager, so the dialog belongs to this fragment rather than
        // the activity.
        mLoadingDialog = LoadingDialog.showLoading(getChildFragmentManager(), stringId, false);
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissSafely();
            mLoadingDialog = null;
        }
    }

    @Override
    public void showMessage(final String message) {
        // Needs an attached activity. Unlike the activity version, the toast shows whether or not
        // the fragment is visible, and it lasts Toast.LENGTH_LONG.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void showMessage(@StringRes int stringId) {
        showMessage(getString(stringId));
    }

    @Override
    public void showTextDialog(String title, String content, String positive, String negative, TextDialog.ButtonClickListener listener, boolean cancelable) {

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
    public void setTitle(String newTitle) {
    }

    @Override
    public UserEntity getUserEntity() {
        // Reads the mono id from preferences; an empty value returns null, and any other value,
        // "-1" included, is queried.
        String user_mono_id = (String) PreferenceUtil.getValueInScope(mContext,
                "user_mono_id", "", false);
        if (!TextUtils.isEmpty(user_mono_id)) {
            return UserDbHelper.findUserByMonoId(user_mono_id);
        } else {
            return null;
        }
    }

    @Override
    public Course getCourse() {
        // Parses the same way as the activity: "42" gives course 42, and empty or non-numeric
        // values give null.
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

    @Override
    public void killMyself() {
        // Removes only this fragment; commitAllowingStateLoss lets it run after state is saved,
        // and a fragment with no manager does nothing.
        if (getFragmentManager() != null)
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && firstLoad) {
            firstLoad = false;
            firstLoad();
        }
    }

    /**
     * Empty hook that subclasses override to load data when first shown.
     */
    protected void firstLoad() {

    }

    @Override
    public View getEmptyView(String tip, int imgResId, boolean isEmptyImg) {
        View view = getLayoutInflater().inflate(R.layout.empty_data_page, null);
        ImageView empty_img = view.findViewById(R.id.empty_img);
        TextView empty_tip = view.findViewById(R.id.empty_tip);

        empty_tip.setText(tip);
        if (imgResId == -1) {
            empty_img.setImageResource(R.mipmap.defult_nodata);
        } else {
            try {
                empty_img.setImageResource(imgResId);
            } catch (Exception e) {
                e.printStackTrace();
                empty_img.setImageResource(R.mipmap.defult_nodata);
            }
        }

        return view;
    }
}
