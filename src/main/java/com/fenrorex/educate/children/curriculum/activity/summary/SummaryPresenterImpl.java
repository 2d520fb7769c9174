/*
 * Fetches a lesson summary and resolves the next lesson for the summary screen. initData reads the
 * class info from the launching intent, sets the word titles and requests the summary, passing its
 * body to the view's showSummary. goToNextClass reads the class id that showSummary stored through
 * CourseHelper and requests that lesson's progress. It then packs the result into a
 * TransferActivity intent, which is handed back as the activity result before the view is closed.
 * The user id and audio language are read once in the constructor and kept for the presenter's
 * lifetime.
 */
package com.fenrorex.educate.children.curriculum.activity.summary;

import android.content.Context;
import android.content.Intent;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.transfer.TransferActivity;
import com.fenrorex.educate.children.curriculum.bean.ClassSummaryBean;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;

import org.json.JSONException;

public class SummaryPresenterImpl extends NavigationPresenter<SummaryContract.SummaryView> implements SummaryContract.SummaryPresenter {

    private final EducationApi requestHelper;
    private final long monoId;
    private final int audioLang;
    private int dataFrom;
    private ClassInfoBean.BodyBean classInfo;
    private int classSid;

    public SummaryPresenterImpl(Context context, SummaryContract.SummaryView view) {
        super(context, view);
        requestHelper = new EducationApi();
        // The stored id string is parsed with Long.parseLong, which throws NumberFormatException
        // if it is not numeric.
        monoId = Long.parseLong(UserHelper.getMonoId(mContext));
        audioLang = CourseHelper.getAudioLangByCourse(context);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        // With a null intent, nothing is shown and no request is made.
        if (intent != null) {
            // Missing extras default to 1 for data_from and -1 for class_sid.
            dataFrom = intent.getIntExtra("data_from", 1);
            classSid = intent.getIntExtra("class_sid", -1);
            // getClasstid is called on this value for the request below, so the intent must carry
            // class_info whenever the network is available.
            classInfo = intent.getParcelableExtra("class_info");
            mView.showWordTitles(audioLang);
            //请求后台数据
            if (!NetworkUtils2.isNetworkAvailable(mContext)) {
                ToastUtil.showResId(mContext, R.string.error_network);
            } else {
                mView.showLoading();
                requestHelper.queryClassSummary(monoId, classInfo.getClasstid(), new RequestCallback<ClassSummaryBean>() {
                    @Override
                    public void onSuccess(ClassSummaryBean classSummaryBean) throws JSONException {
                        handleSummary(classSummaryBean);
                    }

                    public void handleSummary(ClassSummaryBean classSummaryBean) throws JSONException {
                        // Each view call is guarded by a null check on mView, so a response that
                        // arrives with no view attached changes nothing on screen.
                        if (mView != null) {
                            mView.hideLoading();
                        }

                        // A null bean or a null body is treated as a failure and reported with a
                        // message instead of being rendered.
                        if (null == classSummaryBean || null == classSummaryBean.getBody()) {
                            if (mView != null) {
                                mView.showMessage(R.string.error_request_failed);
                            }
                        } else {
                            if (mView != null) {
                                mView.showSummary(classSummaryBean.getBody());
                            }
                        }
                    }

                    @Override
                    public void onFailed(int responseCode) {
                        // Beyond hiding the loading indicator, failure handling is left to the
                        // base callback's onFailed.
                        super.onFailed(responseCode);
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取当前的课程，跳转
     */
    public void goToNextClass() {
        // Reads the id saved by SummaryActivity.showSummary, so this depends on a summary having
        // been shown first.
        String nextClassId = CourseHelper.getClassId(mContext);
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {
            mView.showLoading();
            //直接请求后台最新的课程数据，跳转转场页面
            requestHelper.queryClassLearnProcess(monoId, nextClassId, -1, new RequestCallback<ClassInfoBean>() {
                @Override
                public void onSuccess(ClassInfoBean classInfoBean) throws JSONException {
                    handleClassInfo(classInfoBean);
                }

                public void handleClassInfo(ClassInfoBean classInfoBean) {
                    if (mView != null) {
                        mView.hideLoading();
                    }

                    if (null == classInfoBean || null == classInfoBean.getBody()) {
                        if (mView != null) {
                            mView.showMessage(R.string.error_request_failed);
                        }
                    } else {
                        openTransfer(classInfoBean.getBody(), -1);
                    }
                }

                @Override
                public void onFailed(int responseCode) {
                    super.onFailed(responseCode);
                    if (mView != null) {
                        mView.hideLoading();
                    }
                }
            });
        }
    }

    /**
     * The intent is not started here; it is handed to the view as the RESULT_OK result and the
     * view is then closed, and both steps are skipped when no view is attached.
     */
    private void openTransfer(ClassInfoBean.BodyBean curClassInfo, int dataSid) {
        Intent intent = new Intent(mContext, TransferActivity.class);
        intent.putExtra("class_info", curClassInfo);
        intent.putExtra("data_from", 1);
        intent.putExtra("class_sid", dataSid);
        if (mView != null) {
            mView.finishWithResult(intent);
            mView.killMyself();
        }
    }

    /**
     * Closes the view without setting a result, unlike openTransfer.
     */
    public void close() {
        mView.killMyself();
    }

    @Override
    public void onDestroy() {
        // Releases the API helper after the base cleanup has run.
        super.onDestroy();
        if (requestHelper != null) {
            requestHelper.onDestroy();
        }
    }
}
