/*
 * Shows the about screen with a QR code. setupActivityComponent finds the image view and converts
 * 200dp to pixels. initData then runs loadQrCode, which encodes the QR bitmap in an RxJava source
 * and hands it to a callback that sets it on the view. The encoder reads qrCodeSize and the
 * callback writes to qrCodeView, so both must be set before loadQrCode runs.
 */
package com.fenrorex.educate.children.me.activity.about;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.fenrorex.educate.children.me.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 关于页界面
 */

public class MeAboutActivity extends IMVPActivity<IPresenter> implements IView {

    private ImageView qrCodeView;
    private int qrCodeSize;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_about;
    }

    @Override
    public int initTitleRes() {
        return R.string.about_title;
    }

    @Override
    public void setupActivityComponent() {
        qrCodeView = findViewById(R.id.about_qr_code_iv);
        qrCodeSize = DimenUtils.dp2px(mContext, 200f);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadQrCode();
    }

    private void loadQrCode() {
        // RxUtils.subscribeWithCallback joins the source below to this callback; onSuccess casts
        // the emitted object back to Bitmap, which holds because the source emits only Bitmaps.
        RxUtils.subscribeWithCallback(new BaseDataCallback() {
            @Override
            public void onSuccess(Object data) {
                showQrCode((Bitmap) data);
            }

            @Override
            public void onFinish() {

            }

            public void showQrCode(Bitmap bitmap) {
                qrCodeView.setImageBitmap(bitmap);
            }
        }, new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                // The launcher icon is decoded and passed to the encoder as the logo drawn in the
                // code; the code is qrCodeSize pixels on a side and drawn in app_black.
                Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                Bitmap qrCodeBitmap = QRCodeEncoder.syncEncodeQRCode("http://www.company-site.example/product/home.html", qrCodeSize, ContextCompat.getColor(mContext, R.color.app_black), b);
                e.onNext(qrCodeBitmap);
            }
        });
    }

}
