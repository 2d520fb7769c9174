/*
 * Holds the pay settings for the account screen and drives payment. initData reads a BodyBean from
 * the intent, loadPaySetting replaces it from the network, and each path then calls the view's
 * showPayInfo. pay checks for an IP address, then calls navigation with 8 and opens the payment
 * detail screen once parent mode is confirmed. The EducationApi helper is released in onDestroy.
 */
package com.fenrorex.educate.children.me.activity.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.activity.account.paydetail.PayDetailActivity;
import com.fenrorex.educate.children.me.bean.PaySettingBean;

import educate.dosmono.common.R;
import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.AuthorityManagementBean;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.listener.INavItemClickListener;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;

import org.json.JSONException;

public class MeAccountPresenter extends NavigationPresenter<PayContract.PayView> implements PayContract.PayPresenter {
    private PaySettingBean.BodyBean payBean;
    private EducationApi requestHelper;
    private String monoId;

    public MeAccountPresenter(Context mContext, PayContract.PayView mView) {
        super(mContext, mView);
        //初始化 请求接口帮助类
        requestHelper = new EducationApi();
        monoId = UserHelper.getMonoId(mContext);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        if (intent != null) {
            // The key is BodyBean's simple class name, as written by MeAccountActivity.start.
            payBean = intent.getParcelableExtra(PaySettingBean.BodyBean.class.getSimpleName());
            mView.showPayInfo(payBean);
        }
    }

    /**
     * 支付
     *
     * @param position 套餐下标
     */
    public void pay(int position) {
        // An empty IP address is treated as no network: the user sees error_network and neither
        // the parent check nor the payment starts. The address is kept for the detail screen.
        String ipAddress = NetworkUtil.getIpAddress(mContext);
        if (TextUtils.isEmpty(ipAddress)) {
            mView.showMessage(R.string.error_network);
            return;
        }
        navigation(8, new INavItemClickListener() {

            // Runs once parent mode is confirmed, per the comment below; position and ipAddress
            // are effectively final locals captured by this callback.
            @Override
            public void onCallback(int mode) {
                //是家长模式了，可以进行操作了。
                startPayDetail(position, ipAddress);
            }

            // Returning true stops the default hint and shows account_parent_limit in its place.
            @Override
            public boolean onInterceptHint(AuthorityManagementBean.BodyBean item) {
                mView.showMessage(com.fenrorex.educate.children.me.R.string.account_parent_limit);
                return true;//拦截这个提示
            }
        });
    }

    private void startPayDetail(int position, String ipAddress) {
        // Does nothing until pay settings with at least one package and one user are held; the
        // same position indexes both lists.
        if (payBean == null || payBean.getPackages() == null || payBean.getPackages().isEmpty()
                || payBean.getUsers() == null || payBean.getUsers().isEmpty())
            return;
        PayDetailActivity.start(mContext, payBean.getPackages().get(position), payBean.getUsers().get(position), ipAddress);
    }

    /**
     * 从网络获取支付设置
     */
    public void loadPaySetting() {
        // Without a connection nothing is requested and the view keeps its current data.
        if (NetworkUtils2.isNetworkConnected(mContext)) {
            requestHelper.queryMonthlyPackageSetting(monoId, new RequestCallback<PaySettingBean>() {
                @Override
                public void onSuccess(PaySettingBean data) throws JSONException {
                    PaySettingBean paySettingBean = data;
                    if (paySettingBean == null || paySettingBean.getBody() == null) {
                        return;
                    }
                    PaySettingBean.BodyBean body = paySettingBean.getBody();
                    // Bodies missing packages or users are dropped and payBean stays as it was, so
                    // this path reaches showPayInfo only with non-empty lists.
                    if (body.getPackages() == null || body.getPackages().isEmpty() || body.getUsers() == null || body.getUsers().isEmpty()) {
                        return;
                    }
                    payBean = body;
                    mView.showPayInfo(payBean);
                }

                @Override
                public void onFailed(int code) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestHelper != null) {
            requestHelper.onDestroy();
        }
    }
}
