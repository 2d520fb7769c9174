/*
 * Shows the amount due and a QR code built from the order's payment URL, while PayQRCodePresenter
 * polls for the payment state. The presenter reads the order from the launch intent and calls
 * showPayInfo. When the status screen reports success, onPaySucceeded marks the result OK and the
 * presenter then closes this activity.
 */
package com.fenrorex.educate.children.me.activity.account.paycode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.bean.PayInfoBean;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class PayQRCodeActivity extends IMVPActivity<PayQRCodePresenter>
        implements PayQRCodeContract.View2 {
    private TextView amountView;
    private ImageView qrCodeView;

    @Override
    public int initTitleRes() {
        return R.string.account_payment;
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_pay_qrcode;
    }

    /**
     * Views are looked up here because showPayInfo, driven by the presenter's initData, writes
     * into them.
     */
    @Override
    public void setupActivityComponent() {
        mPresenter = new PayQRCodePresenter(mContext,this);
        amountView = findViewById(R.id.pay_tv_num);
        qrCodeView = findViewById(R.id.pay_iv_code);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void showPayInfo(final PayInfoBean.BodyBean bean) {
        amountView.setText(getString(R.string.account_money_num, bean.getAmountS()));
        // The QR bitmap is produced in the ObservableOnSubscribe below and handed to onSuccess
        // through RxUtils; only a successful encode changes the image view.
        RxUtils.subscribeWithCallback(new BaseDataCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                showQrCode(bitmap);
            }

            @Override
            public void onFinish() {

            }

            private void showQrCode(Bitmap bitmap){
                qrCodeView.setImageBitmap(bitmap);
            }
        }, new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                // Encodes the code URL as a square bitmap 200 dp on a side, converted to pixels
                // for this screen and drawn in the app's black colour.
                emitter.onNext(QRCodeEncoder.syncEncodeQRCode(bean.getCode_url(),
                        DimenUtils.dp2px(mContext, 200.0F), ContextCompat.getColor(mContext, R.color.app_black)));
            }
        });
    }

    @Override
    public void onPaySucceeded() {
        setResult(RESULT_OK);
    }
}
