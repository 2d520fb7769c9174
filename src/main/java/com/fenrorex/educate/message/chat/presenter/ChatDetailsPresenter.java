/*
 * Adds teacher-specific behaviour to the chat details screen on top of ChatDetailsPresenter2. It
 * loads today's remaining courses on construction and resolves the chat title from the local
 * teacher table. It also fetches the teacher's online status, and it opens the curriculum screen
 * when onEmptyCallback is invoked. The title and the status arrive from separate calls but are
 * always pushed to the view together, so the two cached fields are state shared between
 * getChatTitle and updateGroupNotice.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;
import android.content.Intent;

import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.IChatDetailsContract;
import com.fenrorex.educate.message.chat.entity.StatusBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.bean.ClassTodayBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class ChatDetailsPresenter extends ChatDetailsPresenter2 {

    /**
     * These two fields cache the halves of what setTitleAndType shows. Until their calls complete
     * they stay null and 0, and whichever call finishes last shows the full pair.
     */
    private String chatTitle;
    private int onlineStatus;
    private final IChatDetailsContract.TeacherView view;
    private EducationApi courseApi;

    public ChatDetailsPresenter(Context context, IChatDetailsContract.TeacherView view) {
        super(context, view);
        this.view = view;
        courseApi = new EducationApi();
        // This runs during construction, so the view passed in must already be able to show
        // messages and return its user entity.
        loadTodayCourse();
    }

    /**
     * 请求当天课程
     */
    public void loadTodayCourse() {
        // Without a network, only an error message is shown. With a network but no saved class
        // type or class id, nothing is requested and nothing is shown. The user's monoId is parsed
        // as a long, so a non-numeric id throws before any request starts.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);

        } else if (CourseHelper.isSetClassType(mContext) && CourseHelper.isSetClassId(mContext)) {
            // 请求今天后续课程
            courseApi.queryTodayCourseDetails(Long.parseLong(mView.getUserEntity().getMonoId()), new RequestCallback<ClassTodayBean>() {
                @Override
                public void onSuccess(ClassTodayBean classTodayBean) throws JSONException {
                    showCourse(classTodayBean);
                }

                @Override
                public void onFailed(int code) {

                }

                private void showCourse(ClassTodayBean todayBean) {
                    // A null body leaves the course area untouched, and onFailed does nothing.
                    if (todayBean != null && todayBean.getBody() != null) {
                        view.showCourse(todayBean.getBody());
                    }
                }
            });
        }
    }


    @Override
    public void onEmptyCallback() {
        // Requests learning progress for the saved class id, passing -1 as the third argument. A
        // usable body opens the curriculum screen with class sid -1, while a missing body shows
        // the request-failed message.
        courseApi.queryClassLearnProcess(Long.parseLong(mView.getUserEntity().getMonoId()),
                CourseHelper.getClassId(mContext), -1, new RequestCallback<ClassInfoBean>() {
                    @Override
                    public void onSuccess(ClassInfoBean classInfoBean) throws JSONException {
                        mView.hideLoading();
                        showClassInfo(classInfoBean);
                    }

                    @Override
                    public void onFailed(int code) {
                        mView.hideLoading();
                        super.onFailed(code);
                    }

                    private void showClassInfo(ClassInfoBean classInfoBean) {
                        if (classInfoBean == null || classInfoBean.getBody() == null) {
                            mView.showMessage(R.string.error_request_failed);
                        } else {
                            openCurriculum(classInfoBean.getBody(), -1);
                        }
                    }
                });
    }

    @Override
    public void getChatTitle(final String userId) {
        // The teacher lookup runs inside an Observable registered with addDisposable. A teacher
        // missing from the local table emits an empty name rather than an error, so the title
        // still updates.
        addDisposable(RxUtils.subscribeWithCallback(new BaseDataCallback<String>() {
                                                        @Override
                                                        public void onSuccess(String name) {
                                                            chatTitle = name;
                                                            view.setTitleAndType(chatTitle, onlineStatus);
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            LogUtils.d("");
                                                        }
                                                    },
                new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        TeacherEntity teacherEntity = TeacherDb.findTeacher(userId);
                        if (teacherEntity != null) {
                            e.onNext(teacherEntity.getNickName());
                        } else {
                            e.onNext("");
                        }
                    }
                }));

    }

    /**
     * 查询老师在线状态并更新标题
     */
    public void updateGroupNotice(String teacherId) {
        courseApi.queryTeacherStatus(teacherId, new RequestCallback<StatusBean>() {
            @Override
            public void onSuccess(StatusBean statusBean) throws JSONException {
                mView.hideLoading();
                handleStatus(statusBean);
            }

            @Override
            public void onFailed(int code) {
                mView.hideLoading();
                super.onFailed(code);
            }

            public void handleStatus(StatusBean status) {
                // Only the first status entry is used, and TeacherHelper folds its online and
                // in-class flags into one state. A reply with an empty list changes neither the
                // cached state nor the title.
                if (status != null && status.getBody() != null && !status.getBody().isEmpty()) {
                    StatusBean.BodyBean bodyBean = status.getBody().get(0);
                    onlineStatus = TeacherHelper.getOnLineState(bodyBean.getOnlineState(),
                            bodyBean.getInClassStatus());
                    view.setTitleAndType(chatTitle, onlineStatus);
                }
            }
        });
    }

    private void openCurriculum(ClassInfoBean.BodyBean bodyBean, int classSid) {
        // Starts the curriculum transfer screen with data_from 1 and request code 3. The class
        // info bean is put whole into the intent, which compiles only because it is Serializable
        // or Parcelable.
        Intent intent = new Intent("com.educate.children.curriculum.transfer");
        intent.putExtra("class_info", bodyBean);
        intent.putExtra("data_from", 1);
        intent.putExtra("class_sid", classSid);
        mView.launchActivityForResult(intent, 3);
    }
}
