/*
 * Decides where the curriculum entry screen goes and handles the choice of a class type. initData
 * reads the data_from extra and either lists the types or routes on stored course state. With no
 * class type set, it lists types. With a type but no class id, it opens the examination screen for
 * a result. Otherwise it either finishes or opens the schedule, depending on dataFrom. Selecting a
 * different type goes through navigation check 9, saves it on the server, stores the reply through
 * CourseHelper, sends a local broadcast and routes again. The examination result comes back
 * through onActivityResult with request code 0.
 */
package com.fenrorex.educate.children.curriculum.activity.choice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.exam.SchoolExaminationActivity;
import com.fenrorex.educate.children.curriculum.activity.schedule.CurriculumScheduleActivity;
import com.fenrorex.educate.children.curriculum.activity.syllabus.SyllabusActivity;
import com.fenrorex.educate.children.curriculum.bean.ClassSettingBean;
import com.fenrorex.educate.children.curriculum.bean.ClassTypeBean;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.AuthorityManagementBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.listener.INavItemClickListener;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;

import java.util.List;

import org.json.JSONException;

public class ChoicePresenter extends NavigationPresenter<ChoiceContract.View2> implements ChoiceContract.Presenter {
    private final EducationApi courseModel = new EducationApi();
    /**
     * Set when the instance is built, after the base constructor has run. Long.parseLong throws
     * NumberFormatException if the stored id is not a decimal number.
     */
    private final long monoId = Long.parseLong(UserHelper.getMonoId(mContext));
    /**
     * Stays 0 when initData gets a null intent, and becomes 1 when the intent has no data_from
     * extra. The values 3, 4, 6 and 7 change routing below.
     */
    private int dataFrom;

    public ChoicePresenter(Context context, ChoiceContract.View2 view) {
        super(context, view);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        if (intent != null) {
            dataFrom = intent.getIntExtra("data_from", 1);
        }
        if (dataFrom == 4) {
            // With 4, the list is always shown, even when a type and a class are already stored,
            // so the user can change them.
            loadClassTypes();
        } else {
            routeByState();
        }
    }

    private void routeByState() {
        /**如果没设置课程，直接显示课程列表界面*/
        if (!CourseHelper.isSetClassType(mContext)) {
            loadClassTypes();
        } else {
            /**如果没有设置班级，去年级选择界面*/
            if (!CourseHelper.isSetClassId(mContext)) {
                openExamination();
            } else {
                if (dataFrom == 4 || dataFrom == 6 || dataFrom == 7) {
                    // For callers 4, 6 and 7, a finished setup just closes this screen instead of
                    // opening the schedule.
                    mView.killMyself();
                } else {
                    /**直接打开当前班级课程**/
                    openSchedule();
                }
            }
        }
    }


    /**
     * 显示课程列表
     */
    public void loadClassTypes() {
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
            // When offline, it returns before showLoading, so no loading state is left open.
            return;
        }
        mView.showLoading();
        courseModel.queryClassType(monoId, new RequestCallback<ClassTypeBean>() {

            @Override
            public void onSuccess(ClassTypeBean data) throws JSONException {
                handleClassTypes(data);
            }

            public void handleClassTypes(ClassTypeBean bean) {
                mView.hideLoading();
                if (bean != null && bean.getBody() != null) {
                    List<ClassTypeBean.BodyBean.ClassTypeListBean> list = bean.getBody().getClassTypeList();
                    // A null body or an empty list only hides the loading indicator, and the
                    // adapter keeps its previous items.
                    if (list != null && !list.isEmpty()) {
                        mView.showClassTypes(list);
                    }
                }
            }

            @Override
            public void onFailed(int err) {
                mView.hideLoading();
                // The indicator is hidden before the callback's default failure handling runs.
                super.onFailed(err);
            }
        });
    }

    /**
     * 提交课程类别选择结果
     */
    public void selectClassType(final ClassTypeBean.BodyBean.ClassTypeListBean classType) {
        // If the chosen value equals the stored class type, a message is shown and no request or
        // navigation check runs.
        if (classType.getVal() == CourseHelper.getClassType(mContext)) {
            mView.showMessage(R.string.choice_same);
        } else {
            navigation(9, new INavItemClickListener() {
                @Override
                public void onCallback(int id) {
                    // This runs only when the navigation check for id 9 calls back; the loading
                    // text marks a submission in progress.
                    mView.showLoading(R.string.text_is_submit);
                    courseModel.settingClassType(monoId, classType.getVal(), new RequestCallback<ClassSettingBean>() {

                        @Override
                        public void onSuccess(ClassSettingBean data) throws JSONException {
                            handleSettingSaved(data);
                        }

                        public void handleSettingSaved(ClassSettingBean bean) {
                            mView.hideLoading();
                            // The result is marked OK and the message is shown whether or not the
                            // reply has a body.
                            mView.showChoiceSaved();
                            mView.showMessage(R.string.choice_change);
                            if (bean != null && bean.getBody() != null) {
                                // The class info is stored only when the reply has a body, so
                                // routeByState below sees the new state only in that case.
                                CourseHelper.saveClassInfo(mContext, bean.getBody().getClassLanguage(),
                                        bean.getBody().getClassType(), bean.getBody().getVolume(), bean.getBody().getClasstid());
                            }

                            /**发送通知通知更新课程设置*/
                            Intent intent = new Intent("com.fenrorex.educate.children.curriculum.CourseInfo");
                            // The broadcast is local, so only receivers registered in this process
                            // for that action string get it.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            /**路由*/
                            routeByState();
                        }

                        @Override
                        public void onFailed(int err) {
                            mView.hideLoading();
                            super.onFailed(err);
                        }
                    });
                }

                @Override
                public boolean onInterceptHint(AuthorityManagementBean.BodyBean body) {
                    // Returning false lets the navigation hint go ahead as normal.
                    return false;
                }
            });
        }
    }


    /**
     * 开启教育考试
     */
    private void openExamination() {
        Intent intent = new Intent(mContext, SchoolExaminationActivity.class);
        // Request code 0 is the one onActivityResult handles.
        mView.launchActivityForResult(intent, 0);
    }

    /**
     * 课程表
     */
    private void openSchedule() {
        // dataFrom 3 opens the syllabus view; every other value opens the schedule. This screen
        // finishes right after either launch.
        Intent intent = new Intent(mContext, dataFrom == 3 ? SyllabusActivity.class : CurriculumScheduleActivity.class);
        mView.launchActivity(intent);
        mView.killMyself();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    if (dataFrom == 4 || dataFrom == 6 || dataFrom == 7) {
                        // A finished examination counts as a saved choice for callers 4, 6 and 7;
                        // they get RESULT_OK and the screen closes.
                        mView.showChoiceSaved();
                        mView.killMyself();
                    } else {
                        openSchedule();
                    }
                } else {
                    // A cancelled or failed examination closes this screen without an OK result.
                    mView.killMyself();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (courseModel != null) {
            // The API object is final and always initialised, so this releases it for every
            // presenter.
            courseModel.onDestroy();
        }
    }
}
