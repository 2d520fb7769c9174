/*
 * Polls the server for an order's transaction state while the QR code screen is started, and
 * reacts once the state becomes 1. initData reads the order from the intent and shows it, and
 * onStart begins polling. Each query schedules the next one 3200 ms later through PollHandler, and
 * onStop cancels the pending one. On state 1 it sends a local broadcast that closes
 * PayDetailActivity and opens PayStatusActivity, and a RESULT_OK for request code 0 ends this
 * screen.
 */
package com.fenrorex.educate.children.me.activity.account.paycode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.account.paystatus.PayStatusActivity;
import com.fenrorex.educate.children.me.bean.PayInfoBean;
import com.fenrorex.educate.children.me.bean.PayStatusBean;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.fenrorex.common.util.NetworkUtils2;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class PayQRCodePresenter extends BasePresenter<PayQRCodeContract.View2>
        implements PayQRCodeContract.Presenter {
    private PayInfoBean.BodyBean payInfo;
    /**
     * Last state read from the server; it is 0 until the first answer, and 1 stops further
     * polling.
     */
    private int payStatus;
    private PollHandler pollHandler = new PollHandler(this);
    private EducationApi statusRequester;
    private String monoId;

    public PayQRCodePresenter(Context context, PayQRCodeContract.View2 mView) {
        super(context, mView);
        this.statusRequester = new EducationApi();
        this.monoId = UserHelper.getMonoId(mContext);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        // The extra key is the nested class's simple name, BodyBean; a missing extra leaves
        // payInfo null, and queryPayStatus then never polls.
        payInfo = intent.getParcelableExtra(PayInfoBean.BodyBean.class.getSimpleName());
        mView.showPayInfo(payInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        queryPayStatus();
    }

    private void queryPayStatus() {
        if (payStatus == 1) {
            return;
        }
        if (payInfo == null || TextUtils.isEmpty(payInfo.getOrder_no())) {
            return;
        }
        // Drops any queued poll so that only one is pending, even when onStart and a handler
        // message both reach here.
        stopPolling();
        // schedule the next poll before querying the current state
        pollHandler.sendEmptyMessageDelayed(0, 3200);
        // Without a network the poll scheduled above still fires, so the query is retried after
        // 3200 ms.
        if(!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            return;
        }
        statusRequester.queryTransactionStatus(3000, monoId, payInfo.getOrder_no(), new RequestCallback<PayStatusBean>() {
            @Override
            public void onSuccess(PayStatusBean data) throws JSONException {
                handleStatus(data);
            }

            @Override
            public void onFailed(int err_id) {
            }

            private void handleStatus(PayStatusBean bean) throws JSONException {
                if (bean == null || bean.getBody() == null) {
                    return;
                }
                payStatus = bean.getBody().getState();
                // State 1 ends polling, because the next queued poll returns at the first check.
                if (payStatus == 1) {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                            new Intent("com.fenrorex.educate.children.me.bean.PayStatusBean"));
                    PayStatusActivity.start(mContext, 0);
                }
            }
        });
    }

    private void stopPolling() {
        pollHandler.removeMessages(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPolling();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the value passed to PayStatusActivity.start above.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mView.onPaySucceeded();
            mView.killMyself();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
        if (statusRequester != null) {
            statusRequester.onDestroy();
        }
    }

    /**
     * Static, with a weak reference, so a queued message does not keep the presenter alive; the
     * no-argument Handler binds to the looper of the thread that creates the presenter.
     */
    private static class PollHandler extends Handler {
        private WeakReference<PayQRCodePresenter> presenterRef;

        public PollHandler(PayQRCodePresenter view) {
            presenterRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (presenterRef != null && presenterRef.get() != null) {
                presenterRef.get().queryPayStatus();
            }
        }
    }
}
