/*
 * Fetches the user's transactions once when the screen initialises and hands them to the list view
 * with a header entry in front. A loading indicator is shown before the request and hidden on both
 * success and failure. A missing body or an empty list shows nothing, which leaves the view's
 * empty state.
 */
package com.fenrorex.educate.children.me.activity.account.paylist;

import android.content.Context;
import android.content.Intent;

import com.fenrorex.educate.children.me.bean.PayListBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PayListPresenter extends BasePresenter<PayListContract.View2>
        implements PayListContract.Presenter {

    /**
     * Items passed to the view; filled by appending, so it holds the header followed by the
     * server's rows.
     */
    private List<PayListBean.BodyBean> payItems;
    private EducationApi httpClient;
    private final String monoId;

    public PayListPresenter(Context context, PayListContract.View2 mView) {
        super(context, mView);
        this.payItems = new ArrayList<>();
        this.httpClient = new EducationApi();
        this.monoId = UserHelper.getMonoId(mContext);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        mView.showLoading();
        httpClient.queryTransactionList(monoId, "1", new RequestCallback<PayListBean>() {
            @Override
            public void onSuccess(PayListBean data) throws JSONException {
                handlePayList(data);
            }

            @Override
            public void onFailed(int err_id) {
                mView.hideLoading();
                // Loading is hidden before the base failure handling runs.
                super.onFailed(err_id);
            }

            private void handlePayList(PayListBean respBean) throws JSONException {
                mView.hideLoading();
                if (respBean == null || respBean.getBody() == null) {
                    return;
                }
                List<PayListBean.BodyBean> dataList = respBean.getBody();
                // An empty list returns without calling the view, so a header row is never shown
                // on its own.
                if (!dataList.isEmpty()) {
                    // header row shown above the transaction items
                    PayListBean.BodyBean headItem = new PayListBean.BodyBean();
                    headItem.setType(1);
                    payItems.add(headItem);
                    payItems.addAll(dataList);
                    mView.showPayList(payItems);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the API client when the presenter is destroyed.
        if (httpClient != null) {
            httpClient.onDestroy();
        }
    }
}
