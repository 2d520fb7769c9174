/*
 * Loads the user's textbook volumes page by page and switches the selected volume. requestVolumes
 * advances the page counter and calls EducationApi.queryVolume. onVolumesLoaded then appends each
 * page to the volumes list, showing the first page through showVolumes and later pages through
 * onDataChanged. selectVolume reads from that same list and checks it against the locally stored
 * current volume and the lock state. It then passes through navigation before asking the server to
 * set the volume, storing it locally and broadcasting the change.
 */
package com.fenrorex.educate.children.curriculum.activity.volume;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.bean.ClassVolumeBean;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.AuthorityManagementBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.listener.INavItemClickListener;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * ################ 切换教材P ################
 */
public class VolumePresenter extends NavigationPresenter<VolumeContract.VolumeViewContract> implements VolumeContract.VolumePresenterContract {

    private final EducationApi repository;
    /**
     * Parsed once from UserHelper; Long.parseLong throws NumberFormatException if the stored id is
     * not a decimal number, so construction fails.
     */
    private final long monoId;

    /**
     * Number of the last requested page; it is 0 before any request, so the first request asks for
     * page 1.
     */
    private int page;
    /**
     * Accumulates every loaded page; the view and selectVolume both index into this list.
     */
    private List<ClassVolumeBean.BodyBean.VolumeListBean.DatasBean> volumes = new ArrayList<>();

    public VolumePresenter(Context context, VolumeContract.VolumeViewContract view) {
        super(context, view);
        page = 0;
        repository = new EducationApi();
        monoId = Long.parseLong(UserHelper.getMonoId(mContext));
    }


    @Override
    public void initData(Intent intent) {
        super.initData(intent);

        requestVolumes(false);
    }

    public void loadMore() {
        requestVolumes(true);
    }

    /**
     * 获取课本列表
     */
    private void requestVolumes(final boolean isLoadMore){
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);
            if (isLoadMore && mView != null) {
                mView.onLoadMoreFail();
            }
            return;
        }
        mView.showLoading();
        // The page is incremented before the call and decremented in onFailed, so a failed page is
        // requested again: if page 2 fails, page drops back to 1 and the next loadMore asks for 2
        // again. Each page holds up to 30 items.
        repository.queryVolume(monoId, ++this.page, 30, new RequestCallback<ClassVolumeBean>() {
            @Override
            public void onSuccess(ClassVolumeBean result) throws JSONException {
                onVolumesLoaded(result, isLoadMore);
            }

            @Override
            public void onFailed(int code) {
                super.onFailed(code);
                VolumePresenter.this.page--;
                if (mView != null) {
                    mView.hideLoading();

                    if (isLoadMore) {
                        mView.onLoadMoreFail();
                    }
                }
            }
        });
    }

    private void onVolumesLoaded(ClassVolumeBean bean, boolean isLoadMore){

        if (mView != null){
            mView.hideLoading();
        }

        // A missing body or list hides loading and, for load-more, reports a failure so the page can be retried.
        if (bean == null || bean.getBody() == null){
            if (isLoadMore && mView != null) {
                this.page--;
                mView.onLoadMoreFail();
            }
            return;
        }

        ClassVolumeBean.BodyBean.VolumeListBean volumeListBean = bean.getBody().getVolumeList();
        if (volumeListBean == null) {
            if (isLoadMore && mView != null) {
                this.page--;
                mView.onLoadMoreFail();
            }
            return;
        }
        // With totalPage 3 and pageNo 3 this is the last page, so onLoadMoreEnd is sent below; a
        // pageNo above totalPage also counts as last.
        boolean isLastPage = volumeListBean.getTotalPage() <= volumeListBean.getPageNo();

        List<ClassVolumeBean.BodyBean.VolumeListBean.DatasBean> datas = volumeListBean.getDatas();
        if (datas != null && !datas.isEmpty()) {
            this.volumes.addAll(datas);
        }

        if (mView != null){
            if (isLoadMore){
                mView.onDataChanged();
            }else{
                String languageName = bean.getBody().getClassLanguageName();
                String typeName = bean.getBody().getClassTypeName();
                String currentTid = bean.getBody().getVolume();
                // The title is typeName followed by languageName, so "X" and "Y" give "XY"; an
                // empty typeName gives an empty title even when a language name exists.
                mView.showVolumes(volumes, TextUtils.isEmpty(typeName) ? "" : typeName + (TextUtils.isEmpty(languageName) ? "" : languageName), currentTid);
            }

            if (isLastPage){
                mView.onLoadMoreEnd();
            }else{
                mView.onLoadMoreComplete();
            }
        }
    }


    /**
     * 选择册数
     */
    public void selectVolume(int position) {
        // An out-of-range position throws IndexOutOfBoundsException.
        final ClassVolumeBean.BodyBean.VolumeListBean.DatasBean volume = volumes.get(position);
        String currentVolume = CourseHelper.getClassVolume(mContext);
        // Compared against the locally saved volume rather than the id from the server, and
        // checked before the lock, so a locked current volume still shows the same-volume message.
        if (volume.getTid().equals(currentVolume)) {
            mView.showMessage(R.string.volume_same);
            return;
        }
        if (volume.getLockSign() == 1){
            return;
        }

        navigation(9, new INavItemClickListener() {
            @Override
            public boolean onInterceptHint(AuthorityManagementBean.BodyBean body) {
                return false;
            }

            @Override
            public void onCallback(int authorityId) {
                mView.showLoading();
                // Runs only once navigation invokes onCallback; volume is final so these callbacks
                // can read its tid.
                repository.settingVolume(monoId, volume.getTid(), new RequestCallback<String>() {

                    @Override
                    public void onSuccess(String result) throws JSONException {
                        onSettingSuccess(result);
                    }

                    public void onSettingSuccess(String result) throws JSONException{
                        // Saved locally first, so a later selectVolume sees the new volume as
                        // current.
                        CourseHelper.saveClassVolume(mContext, volume.getTid());
                        // 发消息，通知课程信息变更
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.fenrorex.educate.children.curriculum.CourseInfo"));
                        // 关闭本页面,并返回当前成功状态
                        if (mView != null) {
                            mView.hideLoading();
                            // setResult must run before the screen is closed for RESULT_OK to
                            // reach the caller, hence this comes before killMyself.
                            mView.finishWithResult();
                            mView.showMessage(R.string.volume_change);

                            mView.killMyself();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        super.onFailed(code);
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }

                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // After the base presenter cleanup, onDestroy is also called on the repository.
        super.onDestroy();

        if (repository != null){
            repository.onDestroy();
        }

    }
}
