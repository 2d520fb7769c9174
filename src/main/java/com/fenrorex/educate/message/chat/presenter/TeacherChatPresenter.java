/*
 * Drives the teacher detail screen. initData takes the teacher id from the launch intent's params
 * extra, fetches the teacher's details, copies them into a TeacherEntity, saves that entity
 * locally and hands it to the view. That entity is the state later actions work on:
 * toggleCollection, openGrade and startChat do nothing while it is null, and a grade result
 * handled in onActivityResult writes into it. The logged-in user's monoId is read once at
 * construction and sent with the detail and collection requests.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.GradeActivity;
import com.fenrorex.educate.message.chat.TeacherChatActivity;
import com.fenrorex.educate.message.chat.contract.TeacherContract;
import com.fenrorex.educate.message.chat.entity.GradeBean;
import com.fenrorex.educate.message.chat.entity.StatusBean;
import com.fenrorex.educate.message.chat.entity.TeacherDetailBean;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class TeacherChatPresenter extends BasePresenter<TeacherContract.View2> implements TeacherContract.Presenter {

    private final EducationApi courseApi;
    /**
     * Null until applyTeacherDetail runs; each successful detail load replaces it with a new
     * entity rather than merging into the old one.
     */
    private TeacherEntity teacher;
    private final String userMonoId;
    public TeacherChatPresenter(Context context, TeacherContract.View2 view) {
        super(context, view);
        courseApi = new EducationApi();
        // Read once, so a login change while this presenter lives is not picked up.
        userMonoId = UserHelper.getMonoId(mContext);
    }

    @Override
    public void initData(Intent data) {
        super.initData(data);
        // A missing intent or an empty params extra closes the screen at once, since there is no
        // teacher id to load.
        if (data != null) {
            String params = data.getStringExtra("params");
            if (TextUtils.isEmpty(params)) {
                mView.killMyself();
            } else {
                // 请求老师详情
                requestTeacherDetail(params);
            }
        } else {
            mView.killMyself();
        }
    }

    /**
     * 请求老师详情
     *
     * @param userId 老师ID
     */
    private void requestTeacherDetail(String userId) {
        // Without a network, only a toast is shown and no loading indicator appears. On any reply
        // the indicator is hidden before the body is examined, and a null body leaves the teacher
        // unset.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
        } else {
            mView.showLoading();
            courseApi.getTeacherDetail(userId, userMonoId, new RequestCallback<TeacherDetailBean>() {
                @Override
                public void onSuccess(TeacherDetailBean detail) throws JSONException {
                    mView.hideLoading();
                    handleTeacherDetail(detail);
                }

                @Override
                public void onFailed(int code) {
                    mView.hideLoading();
                    super.onFailed(code);
                }

                private void handleTeacherDetail(TeacherDetailBean detail) throws JSONException {
                    if (detail != null && detail.getBody() != null) {
                        applyTeacherDetail(detail.getBody());
                    }
                }
            });
        }
    }

    /**
     * 老师详情
     */
    private void applyTeacherDetail(TeacherDetailBean.BodyBean detailBody) {
        // 构建老师实体数据
        teacher = new TeacherEntity();
        // Fields are copied one by one from the response. The online state is derived by
        // TeacherHelper from the online and in-class flags rather than copied directly.
        teacher.setMonoId(detailBody.getMonoid());
        teacher.setHead(detailBody.getAvatar());
        teacher.setUserName(detailBody.getUsername());
        teacher.setNickName(detailBody.getNickname());
        teacher.setCollection(detailBody.getCollection()); // 是否收藏
        teacher.setCollectionCount(detailBody.getCollectionCount()); // 收藏数量
        teacher.setImpressionList(detailBody.getImpressionAppaisement()); // 印象标签列表
        teacher.setEligibleGrade(detailBody.getEligibleGrade()); // 年级(可授课)
        teacher.setIntro(detailBody.getIntro()); // 简介
        // 评语
        teacher.setAssessmentCount(detailBody.getAssessmentCount());
        teacher.setAssessmentStatus(detailBody.getAssessmentStatus());
        teacher.setAssessmentNumber(detailBody.getAssessmentNumberOfPeople());
        teacher.setOfSchoolAge(detailBody.getOfSchoolAge()); // 教龄
        // 性别
        teacher.setGender(detailBody.getSex());
        // 服务时间
        teacher.setOftenOnline(detailBody.getOftenOnline());

        teacher.setComprehensiveStar(detailBody.getComprehensiveAssessment());  // 综合评级星
        teacher.setSpeedStar(detailBody.getResponseSpeed());                    // 回复速度星
        teacher.setWayStar(detailBody.getTeachingMethod());                     // 授课方式星
        teacher.setVoiceStar(detailBody.getPronunciation());                    // 发音语音星
        teacher.setOnLineState(TeacherHelper.getOnLineState(detailBody.getOnlineState(), detailBody.getInClassStatus())); // 在线状态
        // 上课语言
        if (!TextUtils.isEmpty(detailBody.getSpeech())) {
            try {
                teacher.setClassLanguage(Integer.parseInt(detailBody.getSpeech()));
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // The index letter is taken from the name TeacherHelper reports for this teacher; a null
        // result is stored as an empty string.
        String letter = NetworkUtil.firstLetter(TeacherHelper.getUserName(teacher));
        teacher.setLetter(letter == null ? "" : letter);

        // The entity is saved before the view is told about it. The save goes through
        // handleDisposable with a null callback, so no code here receives the returned row id.
        saveTeacher();
        // 更新视图
        if (mView != null) {
            mView.onTeacherSelected(teacher);
        }
    }

    /**
     * 保存老师信息
     */
    private void saveTeacher() {
        handleDisposable(null, new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> e) throws Exception {
                Long id = TeacherDb.saveTeacher(teacher);
                e.onNext(id);
            }
        });
    }

    /**
     * 更新老师信息
     */
    private void updateTeacher() {
        handleDisposable(null, new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> e) throws Exception {
                // Writes the already-changed entity back through TeacherDb and then emits a fixed
                // 1L so the stream carries a value.
                TeacherDb.updateTeacher(teacher);
                e.onNext(1L);
            }
        });
    }

    /**
     * 老师收藏
     */
    public void toggleCollection() {
        if (teacher != null) {
            if (!NetworkUtils2.isNetworkAvailable(mContext)) {
                ToastUtil.showResId(mContext, R.string.error_network);
            } else {
                mView.showLoading();
                // The flag sent depends only on the cached collection state: 0 when currently
                // collected, -1 when not.
                final boolean collected = TeacherHelper.isCollect(teacher.getCollection());
                int collection = collected ? 0 : -1;
                courseApi.collectTeacher(userMonoId, teacher.getMonoId(), collection, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String s) throws JSONException {
                        mView.hideLoading();
                        handleCollection(s);
                    }

                    @Override
                    public void onFailed(int code) {
                        mView.hideLoading();
                        super.onFailed(code);
                    }

                    private void handleCollection(String s) throws JSONException {
                        // After a successful reply, the cached state is changed locally without
                        // refetching. A collected teacher gets flag 0 and count minus one;
                        // otherwise the flag becomes 14 and the count plus one, so a count of 8
                        // becomes 9. The view is then told through onTeacherRemoved.
                        teacher.setCollection(collected ? 0 : 14);
                        teacher.setCollectionCount(collected ? teacher.getCollectionCount() - 1 : teacher.getCollectionCount() + 1);
                        if (mView != null) {
                            mView.onTeacherRemoved(teacher);
                        }
                    }
                });
            }
        }
    }

    /**
     * 打开评语页面
     */
    public void openGrade() {
        if (teacher != null) {
            // Casts mContext to Activity, so this only works when the presenter was created with
            // an Activity context. Request code 1 is the one onActivityResult handles.
            GradeActivity.startForResult((Activity) mContext, teacher.getMonoId(), teacher.getAssessmentStatus(), 1);
        }
    }

    /**
     * 开始聊天
     */
    public void startChat() {
        if (teacher != null) {
            // Chat needs both a saved class language and a saved class id. If either is missing,
            // the curriculum choice screen opens with data_from 7 and request code 3 instead, and
            // onActivityResult takes no action for code 3.
            if (!(CourseHelper.isSetClassLanguage(mContext) && CourseHelper.isSetClassId(mContext))) {
                Intent intent = new Intent("com.educate.children.curriculum.choice");
                intent.putExtra("data_from", 7);
                mView.launchActivityForResult(intent, 3);
            } else if (!NetworkUtils2.isNetworkAvailable(mContext)) {
                mView.showMessage(R.string.error_network);
            } else {
                mView.showLoading();
                courseApi.queryTeacherStatus(teacher.getMonoId(), new RequestCallback<StatusBean>() {
                    @Override
                    public void onSuccess(StatusBean statusBean) throws JSONException {
                        mView.hideLoading();
                        applyStatus(statusBean);
                    }

                    @Override
                    public void onFailed(int code) {
                        mView.hideLoading();
                        super.onFailed(code);
                    }

                    private void applyStatus(StatusBean statusBean) throws JSONException {
                        // The status is fetched fresh before each chat, and only its first entry
                        // is used. An offline teacher gets one hint and a busy teacher another;
                        // only an online, non-busy teacher opens TeacherChatActivity. An empty
                        // list just leaves the loading indicator hidden.
                        if (statusBean != null && statusBean.getBody() != null && !statusBean.getBody().isEmpty()) {
                            StatusBean.BodyBean bodyBean = statusBean.getBody().get(0);
                            teacher.setOnLineState(TeacherHelper.getOnLineState(bodyBean.getOnlineState(),
                                    bodyBean.getInClassStatus()));
                            if (!TeacherHelper.checkOnLine(teacher.getOnLineState())) {
                                mView.showMessage(R.string.teacher_hint_off_line);
                            } else if (TeacherHelper.checkBusyness(teacher.getOnLineState())) {
                                mView.showMessage(R.string.teacher_hint_busyness);
                            } else {
                                TeacherChatActivity.start(mContext, teacher.getMonoId(), 3);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: // 评语数据返回
                // A grade result replaces the impression tags, the three star ratings and the
                // reviewer count, sets the assessment status to 0, writes the entity back and
                // passes it to the view through onTeacherAdded. A cancelled result or a missing
                // bean changes nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    GradeBean.BodyBean gradeBody = (GradeBean.BodyBean)
                            data.getSerializableExtra(GradeBean.BodyBean.class.getSimpleName());
                    if (gradeBody != null) {
                        teacher.setImpressionList(gradeBody.getImpressionAppaisement());
                        teacher.setSpeedStar(gradeBody.getResponseSpeed());
                        teacher.setVoiceStar(gradeBody.getPronunciation());
                        teacher.setWayStar(gradeBody.getTeachingMethod());
                        teacher.setAssessmentNumber(gradeBody.getAssessmentNumberOfPeople());
                        teacher.setAssessmentStatus(0);
                        updateTeacher();
                        if (mView != null) {
                            mView.onTeacherAdded(teacher);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the API object created in the constructor, after the base presenter's own
        // teardown.
        super.onDestroy();
        if (courseApi != null) {
            courseApi.onDestroy();
        }
    }

}
