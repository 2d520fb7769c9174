/*
 * Loads one teacher's profile by the id in the launching Intent, turns it into a TeacherEntity,
 * saves it to the local teacher table and hands it to the view. The entity field ties the flow
 * together: it stays null until the first successful load, every user action returns early while
 * it is null, and collect, grade and chat all read and change it. Network calls share one
 * EducationApi instance, and every callback hides the loading indicator. Database writes go
 * through handleDisposable as observables. Grade results return through onActivityResult and are
 * merged into the same entity before it is written back.
 */
package com.fenrorex.educate.message.chat.entity;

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

public class TeacherDetailPresenter extends BasePresenter<TeacherContract.View2> implements TeacherContract.Presenter {
    /**
     * Owned by this presenter and released in onDestroy.
     */
    private final EducationApi mHttpModel = new EducationApi();
    private TeacherEntity entity;

    /**
     * The current user's id, read once at construction and sent with the detail and collect
     * requests.
     */
    private final String myMonoId;

    /**
     * Request codes for launched screens. onActivityResult acts only on REQUEST_GRADE.
     */
    private static final int REQUEST_CHAT = 0;
    private static final int REQUEST_GRADE = 1;
    private static final int REQUEST_SET_COURSE = 3;


    public TeacherDetailPresenter(final Context context, TeacherContract.View2 view) {
        super(context, view);
        myMonoId = UserHelper.getMonoId(mContext);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        if (null != intent) {
            String params = intent.getStringExtra("params");
            if (!TextUtils.isEmpty(params)) {
                initData(params);
                return;
            }
        }
        mView.killMyself();
    }

    private void initData(String monoId) {
        // With no network, a toast is shown and the call returns before showLoading, so there is
        // no indicator to hide.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
            return;
        }
        mView.showLoading();
        mHttpModel.getTeacherDetail(monoId, myMonoId, new RequestCallback<TeacherDetailBean>() {
            @Override
            public void onSuccess(TeacherDetailBean teacherDetailBean) throws JSONException {
                mView.hideLoading();
                // An empty response only hides loading, and entity stays as it was (null on the
                // first load).
                if (null == teacherDetailBean
                        || null == teacherDetailBean.getBody()) return;
                showDetail(teacherDetailBean.getBody());
            }

            @Override
            public void onFailed(int code) {
                mView.hideLoading();
                super.onFailed(code);
            }
        });
    }

    private void showDetail(TeacherDetailBean.BodyBean body) {
        // A fresh entity replaces any earlier one, so each load discards local changes such as an
        // earlier collect toggle.
        entity = new TeacherEntity();
        entity.setMonoId(body.getMonoid());
        entity.setHead(body.getAvatar());
        entity.setUserName(body.getUsername());
        entity.setNickName(body.getNickname());
        entity.setCollection(body.getCollection());
        entity.setCollectionCount(body.getCollectionCount());
        entity.setImpressionList(body.getImpressionAppaisement());
        entity.setEligibleGrade(body.getEligibleGrade());
        entity.setIntro(body.getIntro());
        entity.setAssessmentCount(body.getAssessmentCount());
        entity.setAssessmentStatus(body.getAssessmentStatus());
        entity.setAssessmentNumber(body.getAssessmentNumberOfPeople());
        entity.setOfSchoolAge(body.getOfSchoolAge());
        entity.setGender(body.getSex());
        entity.setOftenOnline(body.getOftenOnline());
        entity.setComprehensiveStar(body.getComprehensiveAssessment());
        entity.setSpeedStar(body.getResponseSpeed());
        entity.setWayStar(body.getTeachingMethod());
        entity.setVoiceStar(body.getPronunciation());
        entity.setOnLineState(TeacherHelper.getOnLineState(body.getOnlineState(), body.getInClassStatus()));
        if (!TextUtils.isEmpty(body.getSpeech())) {
            try {
                entity.setClassLanguage(Integer.parseInt(body.getSpeech()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The index letter comes from the display name chosen by TeacherHelper.getUserName. A null
        // result is stored as an empty string.
        String letter = NetworkUtil.firstLetter(TeacherHelper.getUserName(entity));
        entity.setLetter(null == letter ? "" : letter);
        saveToLocal();
        if (null != mView) mView.onTeacherSelected(entity);
    }

    private void saveToLocal() {
        // The subscribe body reads the entity field when it runs, not when the observable is
        // built, and emits the row result from TeacherDb.saveTeacher.
        ObservableOnSubscribe<Long> observableOnSubscribe = new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                long result = TeacherDb.saveTeacher(entity);
                emitter.onNext(result);
            }
        };
        handleDisposable(null, observableOnSubscribe);
    }

    private void updateToLocal() {
        ObservableOnSubscribe<Long> observableOnSubscribe = new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                TeacherDb.updateTeacher(entity);
                // updateTeacher's return is not used here, so 1 is emitted as a fixed signal that
                // the update ran.
                emitter.onNext(1L);
            }
        };
        handleDisposable(null, observableOnSubscribe);
    }

    public void collectTeacher() {
        if (null == entity) return;
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
            return;
        }
        mView.showLoading();
        // isCollection is the value sent to the server: 0 when the teacher is currently collected,
        // -1 when not.
        final boolean oldCollect = TeacherHelper.isCollect(entity.getCollection());
        int isCollection = oldCollect ? 0 : -1;
        mHttpModel.collectTeacher(myMonoId, entity.getMonoId(), isCollection, new RequestCallback<String>() {
            @Override
            public void onSuccess(String string) throws JSONException {
                mView.hideLoading();
                // Example: a teacher not collected, with count 5, sends -1, and on success stores
                // collection 14 and count 6. A collected teacher with count 5 sends 0, then stores
                // 0 and count 4.
                entity.setCollection(oldCollect ? 0 : 14);
                entity.setCollectionCount(oldCollect ?
                        entity.getCollectionCount() - 1 : entity.getCollectionCount() + 1);
                // The view is told through onTeacherRemoved in both directions of the toggle.
                if (null != mView) mView.onTeacherRemoved(entity);
            }

            @Override
            public void onFailed(int code) {
                mView.hideLoading();
                super.onFailed(code);
            }
        });
    }

    public void gradeTeacher() {
        if (null == entity) return;
        // Casts mContext, so the presenter must be built with an Activity context. The result
        // arrives in onActivityResult under REQUEST_GRADE.
        GradeActivity.startForResult((Activity) mContext,
                entity.getMonoId(), entity.getAssessmentStatus(), REQUEST_GRADE);
    }

    public void openChat() {
        if (null == entity) return;
        // Class language and class id must both be set before chatting. Otherwise the course
        // choice screen opens with data_from 7 and no status request is made.
        if (!CourseHelper.isSetClassLanguage(mContext)
                || !CourseHelper.isSetClassId(mContext)) {
            Intent intent = new Intent("com.educate.children.curriculum.choice");
            intent.putExtra("data_from", 7);
            mView.launchActivityForResult(intent, REQUEST_SET_COURSE);
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            // Reports through the view's showMessage instead of the toast the other methods use.
            mView.showMessage(R.string.error_network);
            return;
        }
        mView.showLoading();
        mHttpModel.queryTeacherStatus(entity.getMonoId(), new RequestCallback<StatusBean>() {
            @Override
            public void onSuccess(StatusBean statusBean) throws JSONException {
                mView.hideLoading();
                if (null == statusBean
                        || null == statusBean.getBody()
                        || statusBean.getBody().isEmpty()) return;
                // Only the first status entry is used, and its state overwrites the entity's
                // stored online state.
                StatusBean.BodyBean body = statusBean.getBody().get(0);
                entity.setOnLineState(TeacherHelper.getOnLineState(
                        body.getOnlineState(), body.getInClassStatus()));
                // Offline is checked before busy, so an offline teacher always gets the offline
                // message.
                if (!TeacherHelper.checkOnLine(entity.getOnLineState())) {
                    mView.showMessage(R.string.teacher_hint_off_line);
                    return;
                }
                if (TeacherHelper.checkBusyness(entity.getOnLineState())) {
                    mView.showMessage(R.string.teacher_hint_busyness);
                    return;
                }
                Intent intent = new Intent(mContext, TeacherChatActivity.class);
                // The entity travels as an extra keyed by its simple class name, TeacherEntity.
                intent.putExtra(TeacherEntity.class.getSimpleName(), entity);
                mView.launchActivityForResult(intent, REQUEST_CHAT);
            }

            @Override
            public void onFailed(int code) {
                mView.hideLoading();
                super.onFailed(code);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GRADE:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    GradeBean.BodyBean grade = (GradeBean.BodyBean)
                            data.getSerializableExtra(GradeBean.BodyBean.class.getSimpleName());
                    if (null == grade) return;
                    // Copies the new impression, three scores and rater count, then sets
                    // assessmentStatus to 0 before writing the entity back and notifying the view
                    // through onTeacherAdded.
                    entity.setImpressionList(grade.getImpressionAppaisement());
                    entity.setSpeedStar(grade.getResponseSpeed());
                    entity.setVoiceStar(grade.getPronunciation());
                    entity.setWayStar(grade.getTeachingMethod());
                    entity.setAssessmentNumber(grade.getAssessmentNumberOfPeople());
                    entity.setAssessmentStatus(0);
                    updateToLocal();
                    if (null != mView) mView.onTeacherAdded(entity);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the API instance after the base cleanup.
        if (null != mHttpModel) mHttpModel.onDestroy();
    }
}
