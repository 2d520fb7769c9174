/*
 * Receives WeChat SDK callbacks in an activity. Each incoming intent, whether at creation or when
 * the activity is reused, is handed to the SDK, which calls back onReq or onResp. onResp routes a
 * payment result to a status screen, a local broadcast or a toast, and then closes the activity.
 */
package com.fenrorex.educate.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.account.paystatus.PayStatusActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.ToastUtil;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.me_activity_wxpay_entry);

        // The API object is kept in a field because onNewIntent needs it to handle later intents.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // setIntent makes getIntent return the latest intent instead of the one that first created
        // the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        LogUtils.i("onReq:" + baseReq.getType());

        // Requests are only logged and shown as a short toast with their open id.
        Toast.makeText(this, "openid = " + baseReq.openId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        LogUtils.i("onResp:" + baseResp.errCode + "  text:" + baseResp.errStr + " type" + baseResp.getType());

        // errCode 0 is the success path; -2 is reported as cancelled, as its toast text shows; any
        // other code is reported as a failure.
        switch (baseResp.errCode) {
            case 0:
                PayStatusActivity.start(this, 0);
                // Only receivers registered in this process with LocalBroadcastManager for this
                // action string get the broadcast.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.fenrorex.educate.children.me.bean.PayStatusBean"));
                break;
            case -2:
                ToastUtil.show(this, "支付取消");
                break;
            default:
                ToastUtil.show(this, "支付失败");
                break;
        }

        // finish runs for every result code, so the activity closes after each response.
        finish();
    }
}
