package com.fenrorex.educate.children.main.activity.home;

import com.fenrorex.educate.children.main.bean.MonoBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.IView;

import io.reactivex.disposables.Disposable;

/**
 * The home "corner" page: its content (banners, two group rows) and joining a group.
 */
public interface MonoBindContract {

    interface MonoBindModel {

        void onDestroy();

        /** Loads the home page content for the user. */
        Disposable loadMonoInfo(String userMonoId, RequestCallback<MonoBean> callback);

        /** Whether the user is already a member of the group. */
        Disposable bindMono(String monoId, BaseDataCallback<Boolean> callback);
    }

    interface MonoBindView extends IView {

        void showMonoInfo(MonoBean data);

        /** The user is not in the group: show its info to join. */
        void showError(String monoId);

        /** The user is in the group: open its chat. */
        void showMessage2(String monoId);
    }

    interface MonoBindPresenter extends IPresenter {

        void loadMonoList();

        void requestMono(String monoId);
    }
}
