/*
 * Loads the lesson schedule from EducationApi in requests of 10, anchored on a lesson id, and
 * keeps the merged list that the view shows. A first-page load replaces the list, starting from
 * the stored class id. A previous-page load prepends before the first lesson and a next-page load
 * appends after the last. Each reply also updates whether more lessons exist above or below.
 * Starting a lesson checks the lock flag and the network, fetches the lesson's learning progress
 * and opens TransferActivity. Course-info events passed on by the view either reload everything or
 * clear star and lock flags in place.
 */
package com.fenrorex.educate.children.curriculum.activity.schedule;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.transfer.TransferActivity;
import com.fenrorex.educate.children.curriculum.bean.ClassScheduleBean;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SchedulePresenterImpl extends NavigationPresenter<ScheduleContract.ScheduleView> implements ScheduleContract.SchedulePresenter {

    /**
     * This list sets the lesson order; the view only gets it through showLessons and
     * appendLessons, which copy it.
     */
    private List<ClassScheduleBean.BodyBean.ClasslistBean> lessons = new ArrayList<>();
    /**
     * Both flags start true and are refreshed from upSign and downSign in each reply.
     */
    private boolean hasPrevious = true;
    private boolean hasMore = true;

    private final EducationApi lessonApi = new EducationApi();
    /**
     * Parsed once when the presenter is built; Long.parseLong throws NumberFormatException if the
     * stored id is not a decimal number.
     */
    private final long userId = Long.parseLong(UserHelper.getMonoId(mContext));

    public SchedulePresenterImpl(Context context, ScheduleContract.ScheduleView scheduleView) {
        super(context, scheduleView);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);

        loadFirstPage();
    }

    /** direction: 0 当前位置, 1 上一页, 2 下一页 */
    private void requestLessons(final int direction, String lessonId) {
        // When offline, a toast is shown and a next-page request is reported to the load-more
        // footer as failed.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
            if (direction == 2) {
                mView.onLoadMoreFailed();
            }
            return;
        }
        mView.showLoading();
        // Asks for 10 lessons; lessonId is the anchor that the direction counts from.
        lessonApi.queryCurrentClass(userId, lessonId, direction, 10, new RequestCallback<ClassScheduleBean>() {
            @Override
            public void onSuccess(ClassScheduleBean info) throws JSONException {
                handleSchedule(info);
            }

            public void handleSchedule(ClassScheduleBean schedule) {
                mView.hideLoading();
                if (schedule != null && schedule.getBody() != null) {
                    ClassScheduleBean.BodyBean body = schedule.getBody();
                    // Only a current-position load updates the title.
                    if (direction == 0) {
                        showClassTitle(body);
                    }
                    applyLessons(direction, body.getClasslist());
                    updateHasMore(direction, body.getDownSign() == 1);
                    updateHasPrevious(direction, body.getUpSign() == 1);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                mView.hideLoading();
                if (direction == 2) {
                    mView.onLoadMoreFailed();
                }
                super.onFailed(errorCode);
            }
        });
    }

    /**
     * Null or empty data changes nothing, so even a first-page load with no lessons keeps the old
     * list. Prepends go through appendLessons so the view can keep its scroll place; appends and
     * replacements go through showLessons.
     */
    private void applyLessons(int direction, List<ClassScheduleBean.BodyBean.ClasslistBean> data) {
        if (data != null && !data.isEmpty()) {
            if (direction == 0) {
                lessons.clear();
            }
            if (direction == 1) {
                lessons.addAll(0, data);
                mView.appendLessons(lessons);
            } else {
                lessons.addAll(data);
                mView.showLessons(lessons);
            }
        }
    }

    /**
     * Once false, the flag becomes true again only through a direction-0 load. Example: a
     * previous-page reply with upSign 0 sets it false, and a later next-page reply with upSign 1
     * leaves it false.
     */
    private void updateHasPrevious(int direction, boolean up) {
        if (direction == 0 || hasPrevious) {
            hasPrevious = up;
        }
    }

    /**
     * hasMore follows the same rule. The footer is then marked complete, or marked ended with a
     * flag that is true when four or fewer lessons are held.
     */
    private void updateHasMore(int direction, boolean down) {
        if (direction == 0 || hasMore) {
            hasMore = down;
        }
        if (hasMore) {
            mView.onLoadMoreComplete();
        } else {
            mView.setLoadMoreEnd(lessons.size() <= 4);
        }
    }

    /**
     * Type and language are joined with no space, and the volume follows after one space. Example:
     * "A", "B" and "C" give "AB C"; with only a volume, the title starts with a space.
     */
    private void showClassTitle(ClassScheduleBean.BodyBean bean) {
        String classType = bean.getClassTypeName();
        String classLang = bean.getClassLanguageName();
        String volumeName = bean.getVolumeName();
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(classType)) {
            builder.append(classType);
        }
        if (!TextUtils.isEmpty(classLang)) {
            builder.append(classLang);
        }
        if (!TextUtils.isEmpty(volumeName)) {
            builder.append(" ").append(volumeName);
        }
        mView.setTitle(builder.toString());
    }

    public void loadFirstPage() {
        requestLessons(0, CourseHelper.getClassId(mContext));
    }

    /**
     * Anchors on the last lesson's tid; with no lessons loaded there is no anchor, so no request
     * is sent.
     */
    public void loadNextPage() {
        if (!lessons.isEmpty()) {
            requestLessons(2, lessons.get(lessons.size() - 1).getTid());
        }
    }

    /**
     * Anchors on the first lesson's tid and sends nothing once a reply has cleared hasPrevious.
     */
    public void loadPreviousPage() {
        if (hasPrevious && !lessons.isEmpty()) {
            requestLessons(1, lessons.get(0).getTid());
        }
    }

    /**
     * classSid is the value chosen by the tapped button and goes unchanged to the request and to
     * TransferActivity as class_sid. A locked lesson or no network ends here with a message and no
     * request.
     */
    public void startLesson(ClassScheduleBean.BodyBean.ClasslistBean lesson, final int classSid) {
        if (lesson.getLockSign() != 0) {
            mView.showMessage(R.string.schedule_class_lock);
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            return;
        }
        mView.showLoading();
        lessonApi.queryClassLearnProcess(userId, lesson.getTid(), classSid, new RequestCallback<ClassInfoBean>() {
            @Override
            public void onSuccess(ClassInfoBean info) throws JSONException {
                handleClassInfo(info);
            }

            public void handleClassInfo(ClassInfoBean classInfo) {
                mView.hideLoading();
                if (classInfo == null || classInfo.getBody() == null) {
                    mView.showMessage(R.string.error_request_failed);
                    return;
                }
                launchTransfer(classInfo.getBody(), classSid);
            }

            @Override
            public void onFailed(int errorCode) {
                mView.hideLoading();
                super.onFailed(errorCode);
            }
        });
    }

    /**
     * nextVolume forces a full reload. Otherwise the lesson whose tid matches classId gets
     * starSign 0 and the one matching nextClassId gets lockSign 0, changing those objects in
     * place. The view is refreshed only if at least one of them matched.
     */
    public void onCourseInfoChanged(String classId, String nextClassId, boolean nextVolume) {
        if (nextVolume) {
            loadFirstPage();
        } else {
            boolean needUpdate = false;
            if (!TextUtils.isEmpty(classId)) {
                int index = -1;
                ClassScheduleBean.BodyBean.ClasslistBean bean = null;
                for (int i = 0; i < lessons.size(); i++) {
                    bean = lessons.get(i);
                    if (bean.getTid().equals(classId)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1 && bean != null) {
                    bean.setStarSign(0);
                    lessons.set(index, bean);
                    needUpdate = true;
                }
            }
            if (!TextUtils.isEmpty(nextClassId)) {
                int index = -1;
                ClassScheduleBean.BodyBean.ClasslistBean bean = null;
                for (int i = 0; i < lessons.size(); i++) {
                    bean = lessons.get(i);
                    if (bean.getTid().equals(nextClassId)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1 && bean != null) {
                    bean.setLockSign(0);
                    lessons.set(index, bean);
                    needUpdate = true;
                }
            }
            if (needUpdate) {
                mView.showLessons(lessons);
            }
        }
    }

    /**
     * Opened for a result with request code 0, with data_from 1 alongside the class info and
     * class_sid.
     */
    private void launchTransfer(ClassInfoBean.BodyBean bean, int classSid) {
        Intent intent = new Intent(mContext, TransferActivity.class);
        intent.putExtra("class_info", bean);
        intent.putExtra("data_from", 1);
        intent.putExtra("class_sid", classSid);
        mView.launchActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:

                break;
        }
    }

    /**
     * The API object is shut down together with the presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lessonApi != null) {
            lessonApi.onDestroy();
        }
    }

}
