/*
 * Shows a QR code built from the current user's monoId and nickname. initData loads the user
 * through RxUtils.subscribeWithCallback, substituting an empty UserEntity when none exists. Only a
 * user with a non-empty monoId is stored and triggers generateQrCode. generateQrCode encodes the
 * content in a second subscription and sets the bitmap on the image view. Both steps use the view
 * and pixel size bound in setupActivityComponent, and the fail and finish callbacks are empty, so
 * on error the image stays blank.
 */
package com.fenrorex.educate.children.me.activity.userinfo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.fenrorex.educate.children.me.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class UserQrCodeActivity extends IMVPActivity<IPresenter> implements IView {

    private ImageView qrCodeImage;
    private int qrCodeSize;
    /**
     * Set only once a user with a non-empty monoId has loaded; generateQrCode reads it.
     */
    private UserEntity user;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_user_qr_code;
    }

    @Override
    public int initTitleRes() {
        return R.string.me_qr_title;
    }

    @Override
    public void setupActivityComponent() {
        qrCodeImage = findViewById(R.id.user_qr_code_iv);
        // 200 dp converted to pixels for the screen density. The encoder uses it as both width and
        // height of the square bitmap.
        qrCodeSize = DimenUtils.dp2px(mContext, 200.0F);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        RxUtils.subscribeWithCallback(new BaseDataCallback<UserEntity>() {
            @Override
            public void onSuccess(UserEntity user) {
                onUserLoaded(user);
            }

            public void onUserLoaded(UserEntity user) {
                // An empty monoId marks the placeholder user emitted below, so no code is
                // generated for it.
                if (!TextUtils.isEmpty(user.getMonoId())) {
                    UserQrCodeActivity.this.user = user;
                    //生成二维码
                    generateQrCode();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String msg) {

            }
        }, new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                // RxJava 2 does not allow emitting null, so a missing user becomes an empty entity
                // that the monoId check above filters out.
                UserEntity user = getUserEntity();
                if (user == null) {//用户为空时发送空的用户对象
                    user = new UserEntity();
                }
                emitter.onNext(user);
            }
        });
    }

    /**
     * 生成二维码
     */
    private void generateQrCode() {
        RxUtils.subscribeWithCallback(new BaseDataCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                onQrCodeCreated(bitmap);
            }

            public void onQrCodeCreated(Bitmap bitmap) {
                qrCodeImage.setImageBitmap(bitmap);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String msg) {

            }
        }, new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                // The content is a fixed path followed by the monoId and the nickname, separated
                // by slashes. A null nickname is concatenated as the text "null".
                String path = "fenrorex/educate/children/person/" + user.getMonoId() + "/" + user.getNickName();
                // Encodes synchronously inside the subscription, drawing the code in app_black at
                // qrCodeSize pixels square.
                Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(path, qrCodeSize, ContextCompat.getColor(mContext, R.color.app_black));
                emitter.onNext(bitmap);
            }
        });
    }
}
