/*
 * Shows the membership period and price for a chosen package before payment, and closes itself
 * when a payment completes elsewhere. start packs the package, the user and a string into extras
 * params1 to params3, which PayDetailPresenter reads to compute the dates and call showDetail. A
 * local broadcast receiver listens for the action PayQRCodePresenter sends once the order's state
 * is 1. It is registered during setup and removed in onDestroy.
 */
package com.fenrorex.educate.children.me.activity.account.paydetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.bean.PaySettingBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import educate.dosmono.common.activity.IMVPActivity;

public class PayDetailActivity extends IMVPActivity<PayDetailPresenter>
        implements PayDetailContract.View2 {
    private TextView dateView;
    private TextView moneyView;
    private IWXAPI wxApi;

    @Override
    public int initTitleRes() {
        return R.string.account_payment;
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_pay_detail;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new PayDetailPresenter(mContext, this);
        dateView = findViewById(R.id.detail_tv_date);
        moneyView = findViewById(R.id.detail_tv_money);
        findViewById(R.id.detail_btn_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The receiver field is already set by its initializer, which runs when the activity is
        // constructed and before this method, so it can be registered here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrorex.educate.children.me.bean.PayStatusBean");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(statusReceiver, filter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Creates the WeChat open SDK handle and registers the app id with WeChat.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void showDetail(String date, String money) {
        dateView.setText(getString(R.string.account_detail_date, date));
        moneyView.setText(getString(R.string.account_list_money, money));
    }

    /**
     * Extra keys must match the ones PayDetailPresenter reads in initData.
     */
    public static void start(Context context, PaySettingBean.BodyBean.PackagesBean packageBean,
                             PaySettingBean.BodyBean.UsersBean userBean, String showDetail) {
        Intent intent = new Intent(context, PayDetailActivity.class);
        intent.putExtra("params1", packageBean);
        intent.putExtra("params2", userBean);
        intent.putExtra("params3", showDetail);
        context.startActivity(intent);
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenrorex.educate.children.me.bean.PayStatusBean".equals(action)) {
                // Closes the screen so it is not shown again after the payment succeeds.
                killMyself();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in setupActivityComponent so LocalBroadcastManager no longer
        // holds this receiver after the activity is destroyed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(statusReceiver);
    }
}
