/*
 * Shows the account's membership state in one of two panels: a renewal panel with the expiry date
 * for members, or an unpaid panel with the first package's days and price. It creates
 * MeAccountPresenter, whose initData reads the BodyBean that start() put in the intent and whose
 * loadPaySetting reloads it. A local broadcast sent after a successful WeChat payment triggers
 * that reload. The receiver is registered in setupActivityComponent and removed in onDestroy.
 */
package com.fenrorex.educate.children.me.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.account.paylist.PayListActivity;
import com.fenrorex.educate.children.me.bean.PaySettingBean;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.DateUtil;

import java.util.List;

/**
 * 我的账户
 */

public class MeAccountActivity extends IMVPActivity<MeAccountPresenter> implements View.OnClickListener, PayContract.PayView {

    /**
     * Listens for the same action string that WXEntryActivity broadcasts after a successful
     * payment; the null check covers a broadcast that arrives while no presenter is set.
     */
    private BroadcastReceiver payStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPresenter != null) {
                mPresenter.loadPaySetting();
            }
        }
    };
    //有期限
    private LinearLayout payLayout;
    private TextView payText;
    //无期限
    private LinearLayout unpaidLayout;
    private TextView moneyText;
    private TextView dayText;

    /**
     * The extra key is BodyBean's simple class name, which MeAccountPresenter.initData uses to
     * read it back, so the two must stay in step.
     */
    public static void start(Context context, PaySettingBean.BodyBean bodyBean) {
        Intent intent = new Intent(context, MeAccountActivity.class);
        intent.putExtra(PaySettingBean.BodyBean.class.getSimpleName(), bodyBean);
        context.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_me_account;
    }

    @Override
    public int initTitleRes() {
        return R.string.account_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new MeAccountPresenter(mContext, this);

        payLayout = findViewById(R.id.account_ll_pay);
        payText = findViewById(R.id.account_tv_pay);
        unpaidLayout = findViewById(R.id.account_ll_unpaid);
        moneyText = findViewById(R.id.account_tv_money);
        dayText = findViewById(R.id.account_tv_day);

        findViewById(R.id.account_btn_pay).setOnClickListener(this);
        findViewById(R.id.account_btn_unpaid).setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        // This action must match the one sent in WXEntryActivity.onResp, or the screen will not
        // reload after paying.
        filter.addAction("com.fenrorex.educate.children.me.bean.PayStatusBean");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(payStatusReceiver, filter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.me_menu_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the list item is handled here; every item still goes to the superclass, whose
        // return value is used.
        if (item.getItemId() == R.id.account_menu_list) {
            launchActivity(new Intent(mContext, PayListActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Both buttons pass package index 0, the first package, which is the one shown in the
        // unpaid panel.
        if (v.getId() == R.id.account_btn_pay) {
            //续费
            mPresenter.pay(0);
        } else if (v.getId() == R.id.account_btn_unpaid) {
            //付费
            mPresenter.pay(0);
        }
    }

    @Override
    public void showPayInfo(PaySettingBean.BodyBean bodyBean) {
        List<PaySettingBean.BodyBean.PackagesBean> beans = bodyBean.getPackages();
        List<PaySettingBean.BodyBean.UsersBean> bean = bodyBean.getUsers();
        // When users or packages are null or empty, nothing changes and the panels keep their
        // previous state; only the first user and the first package are read.
        if (bean == null || bean.isEmpty() || beans == null || beans.isEmpty()) return;
        PaySettingBean.BodyBean.UsersBean usersBean = bean.get(0);
        PaySettingBean.BodyBean.PackagesBean packagesBean = beans.get(0);
        // A user counts as unpaid when isMember is 0 or the expiry time is 0, so a member without
        // an expiry still sees the pay panel.
        if (usersBean.getIsMember() == 0 ||
                usersBean.getTotalExpirationTimeDayEndL() == 0) {
            //未付费
            payLayout.setVisibility(View.GONE);
            unpaidLayout.setVisibility(View.VISIBLE);
            dayText.setText(getString(R.string.account_hint, packagesBean.getDays()));
            moneyText.setText(getString(R.string.account_money, packagesBean.getBizOptName(), packagesBean.getAmountS()));
        } else {
            //已付费
            unpaidLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.VISIBLE);
            // The expiry value is formatted with DateUtil's dateFormat pattern and inserted into
            // the account_pay text.
            String dayStr = DateUtil.formatDate(usersBean.getTotalExpirationTimeDayEndL(), DateUtil.dateFormat);
            payText.setText(getString(R.string.account_pay, dayStr));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in setupActivityComponent, so the receiver
        // does not outlive the activity.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(payStatusReceiver);
    }
}
