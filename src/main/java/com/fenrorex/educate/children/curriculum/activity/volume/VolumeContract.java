/*
 * Declares the two sides of the volume-switching MVP pair: the presenter interface adds nothing to
 * IPresenter, while the view interface lists the callbacks VolumePresenter uses to show the first
 * page, redraw after later pages, report load-more progress and set a success result.
 */
package com.fenrorex.educate.children.curriculum.activity.volume;

import com.fenrorex.educate.children.curriculum.bean.ClassVolumeBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * ################ 切换教材C-P管理 ################
 */
public interface VolumeContract {


    /* -----------------   VolumePresenter 界面逻辑层 Start   ----------------- */
    interface VolumePresenterContract extends IPresenter {


    }
    /* -----------------   VolumePresenter 界面逻辑层 End   ----------------- */


    /* -----------------   VolumeViewContract 界面回调接口 Start   ----------------- */
    interface VolumeViewContract extends IView {

        void showVolumes(List<ClassVolumeBean.BodyBean.VolumeListBean.DatasBean> volumeList, String name, String currentTid);

        void onDataChanged();

        void onLoadMoreComplete();
        void onLoadMoreEnd();
        void onLoadMoreFail();

        void finishWithResult();

    }
    /* -----------------   VolumeViewContract 界面回调接口 End   ----------------- */
}
