/*
 * Drives MonoFragment. loadMonoList fetches the page data through the model and forwards it, or
 * null on any failure, to showMonoInfo; requestMono turns a membership check into either the chat
 * screen or the group info screen. Each request's Disposable is registered with addDisposable, and
 * onDestroy releases the model before the base class cleanup.
 */
package com.fenrorex.educate.children.main.activity.home;

import android.content.Context;

import com.fenrorex.educate.R;
import com.fenrorex.educate.children.main.bean.MonoBean;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.PreferenceUtil;

import org.json.JSONException;

public class MonoPresenter extends BasePresenter<MonoBindContract.MonoBindView>
		implements MonoBindContract.MonoBindPresenter {

    private MonoBindContract.MonoBindModel repository;
    private final String userMonoId;

    public MonoPresenter(Context context, MonoBindContract.MonoBindView view, MonoBindContract.MonoBindModel repository) {
        super(context, view);
        this.repository = repository;
        // Read once from preferences at construction, with an empty default, and reused for every
        // load.
        userMonoId = (String) PreferenceUtil.getValueInScope(context, "user_mono_id", "", false);
    }

    @Override
    public void loadMonoList() {
        // Offline, no request is made: the view gets the network error plus null, so its content
        // stays unchanged.
        if (!NetworkUtils2.isConnected(mContext)) {
            mView.showMessage(R.string.error_network);
            mView.showMonoInfo(null);
            return;
        }

        addDisposable(repository.loadMonoInfo(userMonoId, new RequestCallback<MonoBean>() {
            @Override
            public void onSuccess(MonoBean data) throws JSONException {
                mView.showMonoInfo(data);
            }

            @Override
            public void onFailed(int code) {
                // After the base class handles the code, the view still receives null.
                super.onFailed(code);
                mView.showMonoInfo(null);
            }
        }));
    }

    @Override
    public void requestMono(String monoId) {
        addDisposable(repository.bindMono(monoId, new BaseDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // true opens the chat and false the group info screen; onFail also falls back to
                // the group info screen.
                if (data){
                    mView.showMessage2(monoId);
                } else {
                    mView.showError(monoId);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(String reason) {
                mView.showError(monoId);
            }
        }));
    }

    @Override
    public void onDestroy() {
        // Clearing the field means a repeated onDestroy will not release the model a second time.
        if (repository != null){
            repository.onDestroy();
            repository = null;
        }
        super.onDestroy();
    }
}
