/*
 * Runs a person or group search and sends the result to the view according to type. Type 0 is a
 * person lookup whose body is cast to a single UserBean; any other type is handled as a group
 * search and cast to a raw List. Loading is shown before the request and hidden again in onFinish.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.educate.message.chat.contract.ISearchContract;
import com.fenrorex.educate.message.chat.model.SearchModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.LogUtils;

import java.util.List;

public class SearchPresenter extends BasePresenter<ISearchContract.View> implements ISearchContract.Presenter {

    private SearchModel model = new SearchModel();

    public SearchPresenter(Context context, ISearchContract.View view) {
        super(context, view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void search(String key, final int type) {
        mView.showLoading();
        model.search(key, type, new BaseDataCallback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object body) {
                // Only 0 selects the person branch; every other value goes to the group branch.
                if (type == 0) {
                    // 人员搜索成功
                    mView.onSearchPersonSuccess((UserBean) body);
                } else {
                    // 群组搜索成功
                    mView.onSearchGroupSuccess((List) body);
                }
            }

            @Override
            public void onFail(String msg) {
                // A failure reports null through the same success methods, so the view has to
                // treat null as no result; the message itself only goes to the log.
                if (type == 0) {
                    // 人员搜索失败
                    mView.onSearchPersonSuccess(null);
                } else {
                    // 群组搜索失败
                    mView.onSearchGroupSuccess(null);
                }
                LogUtils.e(TAG, msg);
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the model after the base presenter has done its own cleanup.
        model.onDestroy();
    }

}
