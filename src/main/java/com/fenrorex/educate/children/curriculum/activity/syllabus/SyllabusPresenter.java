/*
 * Loads the user's class schedule page by page from EducationApi and feeds it to the syllabus
 * view, keeping every loaded lesson in one list. initData loads page 1 and loadNextPage appends
 * the following page. Returning with RESULT_OK from the lesson or volume picker resets paging and
 * reloads from page 1. The page counter is advanced before each request and stepped back on each
 * failure path inside the callback, so a retry asks for the same page again.
 */
package com.fenrorex.educate.children.curriculum.activity.syllabus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.choice.CurriculumChoiceActivity;
import com.fenrorex.educate.children.curriculum.activity.volume.VolumeActivity;
import com.fenrorex.educate.children.curriculum.bean.ClassSyllabusBean;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.dosmono.common.util.ToastUtil;
import educate.fenrorex.common.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @ClassName: SyllabusPresenter
 * @Description: 课程表
 */
public class SyllabusPresenter extends NavigationPresenter<SyllabusContract.SyllabusView> implements SyllabusContract.Presenter {

    /**
     * Holds all loaded pages in order; it is cleared only when a first-page load succeeds.
     */
    private List<ClassSyllabusBean.BodyBean.ClasslistBean.DatasBean> lessons = new ArrayList<>();

    /**
     * Number of the last page requested. A value of 0 means nothing has been requested yet, so the
     * pre-increment in loadData makes the first request page 1.
     */
    private int pageNo = 0;

    private final EducationApi dataSource;

    private final long monoId;

    public SyllabusPresenter(Context context, SyllabusContract.SyllabusView view) {
        super(context, view);
        dataSource = new EducationApi();
        // Long.parseLong throws NumberFormatException if the stored id is not a decimal number, so
        // construction needs a numeric stored id.
        monoId = Long.parseLong(UserHelper.getMonoId(mContext));
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        loadData(false);
    }

    /**
     * 加载数据
     *
     * @param isPaging 是否分页
     */
    private void loadData(final boolean isPaging) {
        // Offline: a toast is shown and, when paging, the load-more footer is marked failed. The
        // method returns before pageNo is incremented.
        if (!NetworkUtils2.isConnected(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
            if (isPaging && mView != null) {
                mView.showLoadMoreFailed();
            }
            return;
        }

        mView.showLoading();
        // Requests 10 lessons per page. pageNo is raised before the call so the callback, on
        // success or failure, can undo the step.
        dataSource.queryMyClass(monoId, ++pageNo, 10, new RequestCallback<ClassSyllabusBean>() {
            @Override
            public void onSuccess(ClassSyllabusBean result) throws JSONException {
                if (mView != null) {
                    mView.hideLoading();
                }
                if (result == null || result.getBody() == null) {
                    // A missing body counts as a failed page: the counter goes back so the next
                    // load-more retries the same page number.
                    pageNo--;
                    if (isPaging && mView != null) {
                        mView.showLoadMoreFailed();
                    }
                    return;
                }
                ClassSyllabusBean.BodyBean.ClasslistBean datas = result.getBody().getClasslist();
                if (datas == null) {
                    pageNo--;
                    if (isPaging && mView != null) {
                        mView.showLoadMoreFailed();
                    }
                    return;
                }
                // The server's page numbers decide the end. With totalPage 3 and pageNo 3 this is
                // the last page, so the footer shows the end state instead of load-more complete.
                boolean isLastPage = datas.getTotalPage() <= datas.getPageNo();
                List<ClassSyllabusBean.BodyBean.ClasslistBean.DatasBean> items = datas.getDatas();
                // A first-page load replaces the list, while a paged load appends to it.
                if (!isPaging) {
                    lessons.clear();
                }
                if (items != null && !items.isEmpty()) {
                    lessons.addAll(items);
                }
                if (isPaging) {
                    if (mView != null) {
                        // Paging appends to lessons and only asks the view to redraw, instead of
                        // calling showItems again.
                        mView.notifyDataChanged();
                        if (isLastPage) {
                            mView.showLoadMoreEnd();
                        } else {
                            mView.showLoadMoreComplete();
                        }
                    }
                } else {
                    // The title is the class type name, then a space and the volume name: "A" and
                    // "B" give "A B", and an empty volume gives "A " with a trailing space. An
                    // empty class type name gives an empty title whatever the volume is.
                    String classTypeName = TextUtils.isEmpty(result.getBody().getClassTypeName()) ? ""
                            : result.getBody().getClassTypeName() + " " + (TextUtils.isEmpty(result.getBody().getVolumeName()) ? ""
                            : result.getBody().getVolumeName());
                    if (mView != null) {
                        mView.setTitle(classTypeName);
                        mView.showItems(lessons);
                    }
                }
            }

            @Override
            public void onFailed(int code) {
                super.onFailed(code);
                // Undoes the pre-increment so the failed page is requested again next time.
                pageNo--;
                if (mView != null) {
                    mView.hideLoading();
                    if (isPaging) {
                        mView.showLoadMoreFailed();
                    }
                }
            }
        });
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        loadData(true);
    }

    /**
     * 打开课程选择页面
     */
    public void openCurriculumChoice() {
        Intent intent = new Intent(mContext, CurriculumChoiceActivity.class);
        // Request code 1 routes the result to the course-choice branch of onActivityResult.
        intent.putExtra("data_from", 4);
        mView.launchActivityForResult(intent, 1);
    }

    /**
     * 打开册次选择页面
     */
    public void openVolume() {
        Intent intent = new Intent(mContext, VolumeActivity.class);
        mView.launchActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: // 课程选择
                if (resultCode == Activity.RESULT_OK) {
                    // Resetting pageNo before loadData(false) makes the reload ask for page 1 and
                    // replace the old lessons.
                    pageNo = 0;
                    loadData(false);
                }
                break;
            case 2: // 册次选择
                if (resultCode == Activity.RESULT_OK) {
                    pageNo = 0;
                    loadData(false);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataSource != null) {
            // Passes the presenter's destruction on to the API helper.
            dataSource.onDestroy();
        }
    }

}
