/*
 * Shows a QR code for a group chat, with the group's image embedded as its logo. onCreate reads
 * the group from the intent, loads its room image through Glide as a 50dp bitmap and hands it to
 * loadQrCode. If that load fails, the bundled group head image is used instead. loadQrCode scales
 * the logo to 40dp, encodes a 200dp code of a fixed path plus the room id inside an observable run
 * by RxUtils, and the callback puts the result into the image view. setupToolbar separately adds a
 * back button that finishes the activity.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.message.R;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.RxUtils;
import educate.dosmono.common.widget.textview.StrokeTextView;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ShowQRCodeActivity extends AppCompatActivity {

    /**
     * Set in onCreate only when extras exist; loadQrCode reads its room id.
     */
    private GroupBean group;
    private ImageView qrCodeView;

    /**
     * The extra key must match the one onCreate reads back with getSerializable.
     */
    public static void start(Context context, GroupBean bean) {
        Intent intent = new Intent(context, ShowQRCodeActivity.class);
        intent.putExtra("qrbitmap", bean);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_qrcode);
        qrCodeView = findViewById(R.id.iv_qrcode);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            group = (GroupBean) b.getSerializable("qrbitmap");
            // RESOURCE caching keeps the decoded and resized bitmap on disk, so opening the screen
            // again can skip decoding the source.
            Glide.with(this).asBitmap().load(group.getRoomimage()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).dontAnimate()).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Fall back to the default group avatar as the QR code logo
                    Bitmap resource = BitmapFactory.decodeResource(getResources(), R.mipmap.group_head);
                    // Passing the fallback straight to the target runs its onResourceReady, so
                    // loadQrCode still builds a code without the room image.
                    target.onResourceReady(resource, new NoTransition<Bitmap>());
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide deliver the bitmap to the target below as usual.
                    return false;
                }
            }).into(new SimpleTarget<Bitmap>(AppUtil.dpToPx(50), AppUtil.dpToPx(50)) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    loadQrCode(resource);
                }
            });
        }


        setupToolbar();
    }


    private void loadQrCode(final Bitmap logoBitmap) {
        final StringBuilder builder = new StringBuilder();
        // The encoded text is a fixed path prefix followed by the room id: a room id of 42 gives
        // the prefix ending in 42.
        builder.append("fenrorex/educate/children/group/").append(group.getRoomid());
        // onSuccess receives the bitmap that subscribe below emits with onNext.
        RxUtils.subscribeWithCallback(new BaseDataCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                showQrCode(bitmap);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }

            void showQrCode(Bitmap bitmap) {
                qrCodeView.setImageBitmap(bitmap);
            }
        }, new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) {
                // Scale the logo to 40dp before embedding it in the QR code
                int wLogo = logoBitmap.getWidth();
                int hLogo = logoBitmap.getHeight();
                // Each axis is scaled separately: a 150 by 100 px logo with dpToPx(40) = 120 gives
                // factors 0.8 and 1.2, so the logo always ends up 120 px square, even if that
                // distorts a non-square source.
                float scaleWidth = (float) AppUtil.dpToPx(40) / (float) wLogo;
                float scaleHeight = (float) AppUtil.dpToPx(40) / (float) hLogo;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // The true flag filters the resampled pixels, which smooths the scaled logo.
                Bitmap mBitmap = Bitmap.createBitmap(logoBitmap, 0, 0, wLogo, hLogo, matrix, true);
                // Encodes at 200dp square in the app's black colour, with the scaled logo passed
                // in to be placed in the code.
                e.onNext(QRCodeEncoder.syncEncodeQRCode(builder.toString(), AppUtil.dpToPx(200), ContextCompat.getColor(ShowQRCodeActivity.this, R.color.app_black), mBitmap));
            }
        });
    }

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            // Uses the common module's back drawable and title view id rather than this module's
            // resources.
            toolbar.setNavigationIcon(educate.fenrorex.common.R.drawable.bt_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The title is set only when the layout includes the common title view.
            StrokeTextView strokeTextView = findViewById(educate.fenrorex.common.R.id.titleBar);
            if (strokeTextView != null) {
                strokeTextView.setText("群二维码");
            }
        }
    }
}
