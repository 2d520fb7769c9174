/*
 * Sends a WeChat payment request built from the order fields in the "params" extra, then receives
 * WeChat's result through IWXAPIEventHandler. setupActivityComponent creates and registers the API
 * and passes it the launching intent; onNewIntent does the same for later intents. On a result it
 * opens PayStatusActivity, broadcasts the pay-status action on success so MeAccountActivity
 * reloads, and then closes. Without the extra it closes at once.
 */
package com.fenrorex.educate.children.me.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.account.paystatus.PayStatusActivity;
import com.fenrorex.educate.children.me.bean.WXPayInfoBean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.ToastUtil;

/**
 * 微信支付回调处理.
 */

public class WXEntryActivity extends IMVPActivity<IPresenter> implements IWXAPIEventHandler, IView {

    private IWXAPI wxApi;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_wxentry;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent before WeChat parses it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        WXPayInfoBean.BodyBean body = getIntent().getParcelableExtra("params");
        if (body == null) {
            killMyself();
        } else {
            LogUtils.i("BodyBean:" + body.toString());
            // Fields are copied one to one from the server's prepay body; packageValue is the
            // fixed Sign=WXPay value for WeChat app payment, and sign comes from the server
            // because no signing happens here.
            PayReq req = new PayReq();
            req.appId = body.getAppid();
            req.partnerId = body.getMch_id();
            req.prepayId = body.getPrepay_id();
            req.nonceStr = body.getNonce_str();
            req.timeStamp = body.getTimestamp();
            req.packageValue = "Sign=WXPay";
            req.sign = body.getSign();
            req.extData = "app data";
            wxApi.sendReq(req);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.i("onReq:" + baseReq.getType());
        Toast.makeText(this, "openid = " + baseReq.openId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.i("onResp:" + baseResp.errCode + "  text:" + baseResp.errStr);

        // Only ERR_OK counts as success; cancellation and every other error code take the failure
        // path.
        boolean isSuccess = (baseResp.errCode == BaseResp.ErrCode.ERR_OK) ? true : false;
        // The status screen opens with 0 whether or not the payment succeeded.
        PayStatusActivity.start(mContext, 0);

        if (isSuccess) {
            // This action must equal the one MeAccountActivity registers, or its pay info will not
            // reload.
            LocalBroadcastManager.getInstance(mContext)
                    .sendBroadcast(new Intent("com.fenrorex.educate.children.me.bean.PayStatusBean"));
            setResult(Activity.RESULT_OK);
        } else {
            ToastUtil.show(this, "支付失败");
        }

        // The activity closes after every result, success or failure.
        killMyself();
    }
}
