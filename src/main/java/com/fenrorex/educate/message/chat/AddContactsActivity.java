/*
 * Shows the "add contacts" screen, which can be set to find people or groups, and hands off to
 * other screens from its entries. The extra passed to start picks which half of the layout
 * initData shows. The same value goes on to SearchActivity. Both scan entries ask for the camera
 * permission and then open a QR scanner, whose result goes to handleScanResult. That method routes
 * payloads in the app's own format to the friend or group info screen and shows a failure sheet
 * for anything else. The "my monoId" entry loads the user's avatar with Glide, shrinks it into a
 * QR code logo, and shows the code in a dialog.
 */
package com.fenrorex.educate.message.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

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
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.IAddContactsContract;
import com.fenrorex.educate.message.ui.OutsideTouchDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.RxUtils;
import educate.dosmono.common.widget.ScanQRCodeFailedFragment;
import educate.dosmono.common.widget.ScanQRCodeFragment;

import io.reactivex.ObservableOnSubscribe;

public class AddContactsActivity extends IMVPActivity<IPresenter> implements View.OnClickListener, IAddContactsContract.View {

    private LinearLayout scanLayout;
    private LinearLayout searchLayout;
    private LinearLayout sameGradeLayout;
    private LinearLayout myMonoIdLayout;
    private LinearLayout phoneLayout;
    private TextView monoIdTextView;
    private View createGroupLayout;
    private View groupScanLayout;
    private View personLayout;
    private View groupLayout;

    /**
     * Intent key shared by start and initData; its value is 0 for finding people and any other
     * value for finding groups.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    /**
     * Stays 0 when the activity is started without extras, so the person layout and person search
     * are the default.
     */
    private int contactType = 0;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AddContactsActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public void onClickCreateGroup() {
        CreateGroupActivity.start(this);
    }

    @Override
    public void onClickSameGrade() {

    }

    @SuppressLint("CheckResult")
    @Override
    public void onScan() {
        // The lambda only acts on a grant; a denied camera permission closes the flow silently
        // with no scanner and no message.
        RxPermissions permission = new RxPermissions(this);
        permission.request(Manifest.permission.CAMERA).subscribe((granted) -> {
            if (granted) {
                ScanQRCodeFragment scanQRCodeFragment = ScanQRCodeFragment.newInstance();
                // Every scanned string, from either scan entry, goes through handleScanResult.
                scanQRCodeFragment.setListener(this::handleScanResult);
                scanQRCodeFragment.show(getSupportFragmentManager(), AddContactsActivity.class.getSimpleName());
            }
        });
    }

    @Override
    public void showQRCode() {

        // The avatar is requested at 50x50 dp so the bitmap is small before buildQRCode scales it
        // to the 40 dp logo.
        Glide.with(this)
                .asBitmap()
                .load(getUserEntity().getAvatarImg())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).dontAnimate())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        // On a failed avatar load the default head image is fed straight into the
                        // target, so buildQRCode still runs and the QR code gets the fallback
                        // logo.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.friend_head_defult);
                        target.onResourceReady(bitmap, new NoTransition<>());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                        // Returning false lets Glide deliver the loaded bitmap to the SimpleTarget
                        // below, which is what calls buildQRCode.
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>(AppUtil.dpToPx(50), AppUtil.dpToPx(50)) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        buildQRCode(resource);
                    }
                });
    }

    /**
     * The payload is "fenrorex/educate/children/person/<monoId>/<nickName>". handleScanResult reads
     * this same layout back: after splitting on "/", index 0 is "fenrorex", index 3 is "person" and
     * index 4 is the monoId.
     */
    private void buildQRCode(Bitmap resource) {
        UserEntity userEntity = getUserEntity();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("fenrorex/educate/children/person/")
                .append(userEntity.getMonoId()).append("/")
                .append(userEntity.getNickName());

        BaseDataCallback<Bitmap> fileCallback = new BaseDataCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap data) {
                // Runs when RxUtils hands over the encoded QR bitmap; a new dialog is inflated on
                // each success, so each tap on the entry opens its own dialog.
                View view = View.inflate(AddContactsActivity.this, R.layout.dialog_dimension_code, null);
                ((ImageView) view.findViewById(R.id.iv_dimension)).setImageBitmap(data);
                OutsideTouchDialog dimensionDialog = new OutsideTouchDialog(AddContactsActivity.this,
                        172, 203, view, R.style.dialog) {
                    @Override
                    protected void onOutsideTouch() {
                        dismiss();
                    }
                };
                // FLAG_ALT_FOCUSABLE_IM keeps this dialog from interacting with the soft keyboard.
                dimensionDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dimensionDialog.show();
            }

            @Override
            public void onFinish() {
            }
        };
        // Scales the avatar down to logo size and encodes it into the QR code
        ObservableOnSubscribe<Bitmap> observableOnSubscribe = emitter -> {
            int width = resource.getWidth();
            int height = resource.getHeight();

            // Separate factors for width and height force the logo to a 40 dp square whatever the
            // source shape; for example, a 150x150 px source with dpToPx(40) = 120 gives 0.8 on
            // both axes.
            float scaleWidth = (float) AppUtil.dpToPx(40) / width;

            float scaleHeight = (float) AppUtil.dpToPx(40) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, true);

            // Encodes the payload into a square image of dpToPx(200) pixels in the app's black
            // colour, with the scaled avatar as the centre logo.
            Bitmap qrCode = QRCodeEncoder.syncEncodeQRCode(stringBuilder.toString(), AppUtil.dpToPx(200), ContextCompat.getColor(AddContactsActivity.this, R.color.app_black), bitmap);
            emitter.onNext(qrCode);
        };
        RxUtils.subscribeWithCallback(fileCallback, observableOnSubscribe);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_add_contacts;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_add_contacts;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setupActivityComponent() {
        scanLayout = findViewById(R.id.add_contacts_ll_scan);
        sameGradeLayout = findViewById(R.id.add_contacts_ll_same_grade);
        phoneLayout = findViewById(R.id.add_contacts_ll_phone);
        myMonoIdLayout = findViewById(R.id.add_contacts_ll_my_monoid);
        monoIdTextView = findViewById(R.id.add_contacts_tv_monoid);
        searchLayout = findViewById(R.id.add_contacts_ll_search);
        createGroupLayout = findViewById(R.id.add_contacts_ll_creat_group);
        groupScanLayout = findViewById(R.id.add_contacts_ll_group_scan);
        groupLayout = findViewById(R.id.add_contacts_ll_group);
        personLayout = findViewById(R.id.add_contacts_ll_person);

        scanLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        sameGradeLayout.setOnClickListener(this);
        myMonoIdLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        createGroupLayout.setOnClickListener(this);
        groupScanLayout.setOnClickListener(this);
        // Shows the label followed by the current user's monoId, the same id that buildQRCode puts
        // in the payload.
        monoIdTextView.setText(getString(R.string.message_contacts_mine_monoid) + getUserEntity().getMonoId());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contactType = extras.getInt(EXTRA_TYPE, 0);
            // 0 shows the person entries and title; any other value, such as 1, shows the group
            // entries and title.
            if (contactType == 0) {
                groupLayout.setVisibility(View.GONE);
                personLayout.setVisibility(View.VISIBLE);
                setTitle(R.string.message_contacts_find_person);
            } else {
                groupLayout.setVisibility(View.VISIBLE);
                personLayout.setVisibility(View.GONE);
                setTitle(R.string.message_contacts_find_group);
            }
        }
    }

    private void handleScanResult(String result) {
        // Vibrates for every scan result, including ones that end in the failure sheet.
        vibrate5();
        if (result.contains("fenrorex")){
            // Trailing empty parts are dropped by split, so "fenrorex/educate/children/person/"
            // yields 4 parts and falls through to the failure sheet. A nickname containing "/"
            // only adds parts after index 4, which are ignored.
            String[] values = result.split("/");
            // The length check must come before reading index 4. A payload such as "fenrorex/x" has
            // only two parts.
            if (values.length > 4 && "fenrorex".equals(values[0])&&"person".equals(values[3])) {
                FriendInfoActivity.start(this, values[4]);
                return;
            }else if(values.length > 4 && "fenrorex".equals(values[0])&&"group".equals(values[3])){
                // For "fenrorex/educate/children/group/123", values[4] is "123" and the group
                // screen opens with an empty second argument.
                GroupInfoActivity.start(this,values[4],"");
                return;
            }
        }
        // Reached for any result that does not match one of the two payload shapes; the raw string
        // is passed on for display.
        ScanQRCodeFailedFragment scanQRCodeFragment = ScanQRCodeFailedFragment.newInstance(result);
        scanQRCodeFragment.show(getSupportFragmentManager(), AddContactsActivity.class.getSimpleName());
    }

    private void vibrate5() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // 200 ms of vibration as feedback that the scanner read something.
        vibrator.vibrate(200);
    }

    @Override
    public void onClick(View v) {
        // Each of the seven layouts registered in setupActivityComponent ends up here; groupLayout
        // and personLayout have no click listener.
        int i = v.getId();
        if (i == R.id.add_contacts_ll_scan) {
            onScan();
        } else if (i == R.id.add_contacts_ll_my_monoid) {
            showQRCode();
        } else if (i == R.id.add_contacts_ll_same_grade) {
            onClickSameGrade();
        } else if (i == R.id.add_contacts_ll_search) {
            // Passes the person-or-group mode on so the search matches the entries shown here.
            SearchActivity.launch(this, contactType);
        } else if (i == R.id.add_contacts_ll_phone) {
            // Shows a fixed text message instead of opening a screen.
            showMessage("手机联系人");
        } else if (i == R.id.add_contacts_ll_group_scan) {
            // Same scanner as the person entry; handleScanResult tells person and group codes
            // apart by the fourth path part.
            onScan();

        } else if (i == R.id.add_contacts_ll_creat_group) {
            onClickCreateGroup();

        }
    }
}
