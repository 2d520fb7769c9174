/*
 * Submits a teacher evaluation from the grading screen. initData reads the target id and type from
 * the launching intent, and submitGrade validates the three star scores and, for type 2, the
 * chosen impressions. It then sends them through EducationApi and reports the outcome to the view.
 * submitGrade relies on the id and type set in initData; without that call paramId stays null and
 * paramType stays 0.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;

import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.entity.GradeBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;

import java.util.List;

import org.json.JSONException;

public class GradePresenter extends BasePresenter<GradeContract.GradeContractView> implements GradeContract.GradeContractPresenter{
    private final EducationApi requester = new EducationApi();
    private final String monoId;
    private String paramId;
    private int paramType;

    public GradePresenter(Context mContext, GradeContract.GradeContractView iView) {
        super(mContext, iView);
        // The user id is resolved once, at construction, and reused for every submission.
        monoId = UserHelper.getMonoId(mContext);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        if (intent != null){
            paramId = intent.getStringExtra("params_id");
            // A missing type defaults to 2, and only type 2 turns on impression entry in the view.
            paramType = intent.getIntExtra("params_type", 2);
            mView.setGradeEnabled(paramType == 2);
        }
    }

    public void submitGrade(int overall, int attitude, int speed, List<String> impressions) {
        // A score of 0 means that bar was left unrated, so any unrated bar stops the submission
        // with the same message shown for missing impressions.
        if (overall ==0 || attitude == 0 || speed == 0){
            mView.showMessage(R.string.teacher_grade_empty);
            return;
        }
        String evaluate = "";
        if (paramType == 2){
            if (impressions.isEmpty()){
                mView.showMessage(R.string.teacher_grade_empty);
                return;
            }
            StringBuilder builder = new StringBuilder();
            for (String impression : impressions){
                builder.append(impression).append(",");
            }
            // The loop leaves a trailing comma, which is trimmed here: ["kind", "clear"] builds
            // "kind,clear," and sends "kind,clear". Other types skip this block and send an empty
            // evaluate string.
            evaluate = builder.toString().substring(0, builder.length() - 1);
        }
        mView.showLoading();
        requester.appraiseTeacher(monoId, paramId, overall, attitude, speed, evaluate, new RequestCallback<GradeBean>() {
            @Override
            public void onSuccess(GradeBean o) throws JSONException {
                handleGradeResponse(o);
            }

            @Override
            public void onFailed(int code) {
                // Loading is hidden before the superclass handles the failure code, so the spinner
                // does not stay up after an error.
                mView.hideLoading();
                super.onFailed(code);
            }

            public void handleGradeResponse(GradeBean bean) throws JSONException {
                mView.hideLoading();
                // The success message and result appear only when a body came back; otherwise the
                // callback just hides loading.
                if (bean != null && bean.getBody() != null) {
                    mView.showMessage(R.string.teacher_grade_success);
                    mView.showGradeResult(bean.getBody());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requester != null){
            // The request helper is shut down together with the presenter.
            requester.onDestroy();
        }
    }
}
