/*
 * Maintains the teacher list shown by the view. Paged loads from EducationApi fill the teachers
 * list, which is re-sorted after changes and mirrored into the local database. A Handler-driven
 * poll refreshes online status every 20 seconds, and sticky LabelState events from RxBus update
 * single entries. The teachers list is the shared state: page loads, status polls, collection
 * changes, detail-screen results and bus events all change it. After a change the view is told
 * either to redraw the list or to move one entry from its old index to its new one. The loading
 * flag allows only one page request at a time, and each page load makes the next poll tick skip
 * its query.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenrorex.asmack.data.DatabaseHelper;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.asmack.holder.LabelState;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.TeacherChatActivity;
import com.fenrorex.educate.message.chat.TeacherDetailActivity;
import com.fenrorex.educate.message.chat.contract.TeacherListContract;
import com.fenrorex.educate.message.chat.entity.StatusBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.TeacherBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class TeacherListPresenter extends BasePresenter<TeacherListContract.View2> implements TeacherListContract.Presenter {
    /**
     * After a refresh this list starts with the service entry followed by the fetched teachers.
     */
    private List<TeacherEntity> teachers = new ArrayList<>();
    /**
     * The no-argument constructor binds the Handler to the looper of the thread that builds the
     * presenter, so the poll runs there.
     */
    private Handler handler = new Handler();
    /**
     * Last page requested. refresh resets it to 0, so the next request asks for page 1.
     */
    private int pageIndex = 0;
    /**
     * When false, the next poll tick only sets it back to true instead of querying status.
     */
    private boolean pollEnabled = true;
    /**
     * True while a page request is in flight; further load calls return at once.
     */
    private boolean loading = false;

    private final long selfMonoId;
    private final int languageId;
    private final EducationApi teacherApi;

    public TeacherListPresenter(Context context, TeacherListContract.View2 view) {
        super(context, view);

        // The stored mono id must parse as a long, otherwise construction fails with
        // NumberFormatException.
        selfMonoId = Long.parseLong(UserHelper.getMonoId(mContext));
        languageId = CourseHelper.getLanguageId(mContext);
        teacherApi = new EducationApi();

        subscribeStatusEvents();
    }

    private void subscribeStatusEvents() {
        // The subscription is sticky, so the last LabelState already posted is also delivered.
        // Events are observed on the main thread.
        addDisposable(RxBus.getInstance().toObservableSticky(LabelState.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(labelState -> {
                    int index = indexOfTeacher(teachers, labelState.getLabel() + "");
                    // Only positions after the first are updated. A missing teacher gives -1, and
                    // position 0 is also skipped.
                    if (index > 0) {
                        TeacherEntity teacher = teachers.get(index);
                        if (teacher != null) {
                            // The label's active flag maps to the second argument 2 or 5, with 1
                            // as the first, and TeacherHelper turns these into the stored state.
                            teacher.setOnLineState(TeacherHelper.getOnLineState(1, labelState.isActive() ? 2 : 5));

                            synchronized (TeacherListPresenter.class) {
                                teachers.set(index, teacher);
                            }

                            int newIndex = indexOfTeacher(teachers, teacher.getMonoId());
                            mView.refreshTeachers(index, newIndex, teachers);
                        }
                    }
                }));
    }

    public void refresh() {
        pageIndex = 0;
        loadTeachers(true);
    }

    public void loadMore() {
        loadTeachers(false);
    }

    /**
     * The network check and the in-flight check come first, and neither changes pageIndex, so a
     * skipped call requests the same page next time.
     */
    private void loadTeachers(final boolean boolFirst) {
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
            return;
        }

        if (loading) {
            return;
        }

        loading = true;
        // The next poll tick skips its status query and re-enables polling.
        pollEnabled = false;

        // pageIndex advances when the request is sent, and a failed request rolls it back.
        teacherApi.getTeachers(selfMonoId + "", ++pageIndex, 50, languageId + "", new RequestCallback<TeacherBean>() {
            @Override
            public void onSuccess(TeacherBean data) throws JSONException {
                onTeacherPage(data);
            }

            private void onTeacherPage(TeacherBean bean) throws JSONException {
                loading = false;
                if (mView != null) {
                    mView.hideLoading();
                }

                // On a refresh the old list is dropped, and the local service entry is put back
                // before the new page is added.
                if (boolFirst) {
                    teachers.clear();
                    teachers.add(TeacherHelper.newServiceTeacher(mContext));
                }

                boolean hasMore = false;

                if (bean != null && bean.getBody() != null && !bean.getBody().isEmpty()) {
                    // A full page of 50 is taken to mean more pages may exist. For example, 50
                    // entries set hasMore and 37 do not.
                    hasMore = bean.getBody().size() >= 50;

                    final List<TeacherEntity> newTeachers = toEntities(bean.getBody());

                    synchronized (TeacherListPresenter.class) {
                        teachers.addAll(newTeachers);
                    }

                    // Sorts the whole list by TeacherEntity's natural ordering, so new entries can
                    // land between existing ones.
                    Collections.sort(teachers);

                    // Only the newly fetched page is stored, never the service entry.
                    saveToDb(newTeachers);
                }

                // A refresh hands the whole list to the view, while loadMore only calls
                // showLoading2.
                if (boolFirst) {
                    mView.showTeachers(teachers);
                } else {
                    mView.showLoading2();
                }

                // An empty or null body also leaves hasMore false.
                if (!hasMore) {
                    // 已全部加载
                    mView.hideLoading2();
                } else {
                    mView.showEmpty();
                }
            }

            @Override
            public void onFailed(int code) {
                loading = false;
                // Undoes the increment made when the request was sent, so a retry asks for the
                // same page.
                pageIndex--;
                if (mView != null) {
                    mView.hideLoading();
                }
                super.onFailed(code);
            }
        });
    }

    /**
     * Maps API rows to entities in order. Integer.parseInt on the speech field throws if the field
     * is not numeric.
     */
    private List<TeacherEntity> toEntities(List<TeacherBean.BodyBean> beans) {
        List<TeacherEntity> newTeachers = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            TeacherBean.BodyBean body = beans.get(i);
            TeacherEntity teacher = new TeacherEntity();
            teacher.setMonoId(body.getMonoid());
            teacher.setUserName(body.getUsername());
            teacher.setNickName(body.getNickname());
            teacher.setCollection(body.getCollection());
            teacher.setOnLineState(TeacherHelper.getOnLineState(body.getOnlineState(), body.getInClassStatus()));
            teacher.setImpressionList(body.getImpressionAppaisement());
            teacher.setGender(body.getSex());
            teacher.setComprehensiveStar(body.getStars());
            teacher.setHead(body.getAvatar());
            teacher.setClassLanguage(Integer.parseInt(body.getSpeech()));

            // Entries whose display name yields no first letter are grouped under "#".
            String firstLetter = NetworkUtil.firstLetter(TeacherHelper.getUserName(teacher));
            if (firstLetter == null) firstLetter = "#";

            teacher.setLetter(firstLetter);
            newTeachers.add(teacher);
        }

        return newTeachers;
    }

    /**
     * Writes the page through handleDisposable with insertOrReplaceInTx, so rows already stored
     * under the same key are overwritten. The callbacks do nothing with the result.
     */
    private void saveToDb(final List<TeacherEntity> devTeachers) {
        if (devTeachers.isEmpty()) {
            return;
        }

        handleDisposable(new BaseDataCallback<String>() {
            @Override
            public void onSuccess(String o) {
                onDataSaved(o);
            }

            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onFinish() {
            }

            private void onDataSaved(String s) {
            }
        }, emitter -> {
            DatabaseHelper.getInstance(AppUtil.getContext()).getDaoSession().getTeacherEntityDao().insertOrReplaceInTx(devTeachers);
            emitter.onNext("");
        });
    }

    /**
     * Reposts itself every 20000 ms whether or not it queried, so once started it keeps running
     * until it is removed.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (pollEnabled) {
                queryOnlineStatus();
            } else {
                pollEnabled = true;
            }
            handler.postDelayed(this, 20000);
        }
    };

    /**
     * Starting posts the task to run at once; stopping removes any pending run.
     */
    public void togglePolling(boolean start) {
        if (start) {
            handler.post(pollTask);
        } else {
            handler.removeCallbacks(pollTask);
        }
    }

    private void queryOnlineStatus() {
        if (teachers.isEmpty()) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            return;
        }

        // Builds a comma list of every id except the service entry. For example, ids 11 and 12
        // give "11,12,", and the trailing comma is cut before sending.
        StringBuilder sb = new StringBuilder();
        for (TeacherEntity teacher : teachers) {
            if (teacher.getMonoId().equals(TeacherHelper.TEACHER_SERVICE)) {
                continue;
            }
            sb.append(teacher.getMonoId()).append(",");
        }
        // A list holding only the service entry yields an empty string, and no request is sent.
        if (0 == sb.length()) {
            return;
        }

        teacherApi.queryTeacherStatus(sb.substring(0, sb.length() - 1), new RequestCallback<StatusBean>() {
            @Override
            public void onSuccess(StatusBean data) throws JSONException {
                onStatusLoaded(data);
            }

            private void onStatusLoaded(StatusBean bean) throws JSONException {
                if (bean != null && bean.getBody() != null && !bean.getBody().isEmpty()) {
                    List<StatusBean.BodyBean> statuses = bean.getBody();

                    // Each teacher takes the first status with a matching id; teachers with no
                    // status keep their current state.
                    for (TeacherEntity teacher : teachers) {
                        for (StatusBean.BodyBean status : statuses) {
                            if (status == null) {
                                continue;
                            }
                            if (teacher.getMonoId().equals(status.getMonoId() + "")) {
                                teacher.setOnLineState(TeacherHelper.getOnLineState(status.getOnlineState(), status.getInClassStatus()));
                                break;
                            }
                        }
                    }
                    Collections.sort(teachers);

                    // After a poll update, showLoading2 is the only call made on the view, and no
                    // indices are passed.
                    if (mView != null) {
                        mView.showLoading2();
                    }

                }
            }

            @Override
            public void onFailed(int code) {
                //请求数据失败
                LogUtils.e("queryTeacherStatus  error:" + code);
            }
        });
    }


    public void updateCollection(final String monoId, final boolean add) {
        // Adding sends -1 and removing sends 0. On success the local collection value becomes 14
        // or 0 respectively.
        teacherApi.collectTeacher(selfMonoId + "", monoId, add ? -1 : 0, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) throws JSONException {
                onCollectionUpdated(data);
            }

            private void onCollectionUpdated(String s) throws JSONException {


                // A teacher no longer in the list is ignored.
                int index = indexOfTeacher(teachers, monoId);
                TeacherEntity errorTeacher = null;
                if (-1 != index) {
                    errorTeacher = teachers.get(index);
                }
                if (errorTeacher != null) {
                    errorTeacher.setCollection(add ? 14 : 0);

                    synchronized (TeacherListPresenter.class) {
                        teachers.set(index, errorTeacher);
                    }

                    Collections.sort(teachers);

                    int newIndex = indexOfTeacher(teachers, errorTeacher.getMonoId());
                    // The view gets the position before and after the sort, for example 5 and 2 if
                    // the change moved the teacher up three places.
                    mView.refreshTeachers(index, newIndex, teachers);
                }
            }
        });
    }

    /**
     * Linear scan by exact monoId. It returns the first match or -1, and monoId must not be null.
     */
    private int indexOfTeacher(List<TeacherEntity> teachers, String monoId) {
        if (teachers.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < teachers.size(); i++) {
            TeacherEntity t = teachers.get(i);
            if (monoId.equals(t.getMonoId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The service entry opens a chat directly. Any other teacher opens the detail screen under
     * request code 0, which onActivityResult handles.
     */
    public void openTeacher(TeacherEntity teacher) {
        if (TeacherHelper.isService(teacher)) {
            TeacherChatActivity.start(mContext, teacher.getMonoId(), 3);
            return;
        }
        Intent intent = new Intent(mContext, TeacherDetailActivity.class);
        intent.putExtra("params", teacher.getMonoId());
        mView.launchActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A returned teacher replaces the list entry with the same monoId, then the list is
            // re-sorted and the move is reported. A returned teacher that is not in the list is
            // dropped.
            case 0: { // teacher detail
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final TeacherEntity simplify = (TeacherEntity) data.getSerializableExtra(TeacherEntity.class.getSimpleName());
                    if (simplify != null) {

                        int index = indexOfTeacher(teachers, simplify.getMonoId());
                        TeacherEntity errorTeacher = null;
                        if (-1 != index) {
                            errorTeacher = teachers.get(index);
                        }

                        if (errorTeacher != null) {
                            synchronized (TeacherListPresenter.class) {
                                teachers.set(index, simplify);
                            }

                            Collections.sort(teachers);

                            int newIndex = indexOfTeacher(teachers, simplify.getMonoId());
                            mView.refreshTeachers(index, newIndex, teachers);
                        }
                    }
                }
                break;
            }
            // For request code 2 the returned teacher is opened as if it had been tapped in the
            // list.
            case 2: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final TeacherEntity result = (TeacherEntity) data.getSerializableExtra(TeacherEntity.class.getSimpleName());
                    if (result != null) {
                        openTeacher(result);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (teacherApi != null) {
            teacherApi.onDestroy();
        }
        if (handler != null) {
            // Passing null removes every pending callback and message, including the poll task.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
