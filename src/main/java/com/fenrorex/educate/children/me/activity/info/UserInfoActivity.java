/*
 * Profile screen that displays a UserEntity and turns taps on each row into an edit flow.
 * setupActivityComponent creates the UserInfoPresenter before binding views and click listeners.
 * The presenter pushes data back through showUserInfo. Birthday edits use a date picker whose
 * choice goes to the presenter. The head row first requests camera and storage permissions, then
 * opens a PhotoDialog whose camera and album callbacks are forwarded to the presenter. Other rows
 * call the presenter's open methods or launch the QR code screen.
 */
package com.fenrorex.educate.children.me.activity.info;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.userinfo.UserQrCodeActivity;
import com.fenrorex.educate.children.me.dialog.PhotoDialog;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.entity.UserEntity;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.LogUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.Date;

public class UserInfoActivity extends IMVPActivity<UserInfoPresenter> implements View.OnClickListener, UserInfoContract.UserInfoViewContract, PhotoDialog.OnPhotoChoiceListener {
    private ImageView headImage;
    private TextView
            genderText,
            birthdayText,
            districtText,
            schoolText,
            gradeText,
            originText,
            nicknameText,
            monoIdText,
            createDateText,
            signatureText;
    private PhotoDialog photoDialog;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_user_info;
    }

    @Override
    public int initTitleRes() {
        return R.string.user_title;
    }

    @Override
    public void setupActivityComponent() {
        // The presenter is created here and passed this view, so mPresenter is set before any
        // click listener below can fire.
        mPresenter = new UserInfoPresenter(mContext, this);
        headImage = findViewById(R.id.user_iv_head);
        genderText = findViewById(R.id.user_tv_gender);
        birthdayText = findViewById(R.id.user_tv_birthday);
        districtText = findViewById(R.id.user_tv_district);
        schoolText = findViewById(R.id.user_tv_school);
        gradeText = findViewById(R.id.user_tv_grade);
        originText = findViewById(R.id.user_tv_origin);
        nicknameText = findViewById(R.id.user_tv_nickname);
        monoIdText = findViewById(R.id.user_tv_mono_id);
        createDateText = findViewById(R.id.user_tv_create_date);
        signatureText = findViewById(R.id.user_tv_signature);

        findViewById(R.id.user_rl_head).setOnClickListener(this);
        findViewById(R.id.user_rl_birthday).setOnClickListener(this);
        findViewById(R.id.user_rl_district).setOnClickListener(this);
        findViewById(R.id.user_rl_school).setOnClickListener(this);
        findViewById(R.id.user_rl_grade).setOnClickListener(this);
        findViewById(R.id.user_rl_origin).setOnClickListener(this);
        findViewById(R.id.user_rl_qr).setOnClickListener(this);
        findViewById(R.id.user_ll_signature).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle bundle) {
    }

    @Override
    public void showUserInfo(UserEntity user) {
        // An empty avatar URL skips loading and leaves whatever image the view already shows.
        if (!TextUtils.isEmpty(user.getAvatarImg())) {
            ImageLoaderUtil.displayCircleImage(mContext, user.getAvatarImg(), headImage);
        }
        gradeText.setText(user.getGradeInfo());
        // Gender 1 maps to the boy label; every other value, including 0 or an unset value, shows
        // the girl label.
        genderText.setText(1 == user.getGender() ? R.string.user_boy : R.string.user_girl);
        birthdayText.setText(user.getBirthday());
        districtText.setText(user.getAddress());
        // An empty school falls back to the user_school_empty placeholder text instead of a blank
        // field.
        schoolText.setText(TextUtils.isEmpty(user.getSchool()) ? getString(R.string.user_school_empty) : user.getSchool());
        originText.setText(user.getLearnTime());
        nicknameText.setText(user.getNickName());
        monoIdText.setText(user.getMonoId());
        try {
            // createDate is parsed as a long of epoch milliseconds; a non-numeric value is caught,
            // and the create-date text keeps its previous content.
            long createTime = Long.parseLong(user.getCreateDate());
            createDateText.setText(DateUtil.formatDate(createTime, DateUtil.dateFormat));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        signatureText.setText(user.getIntro());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.user_rl_head) {
            showPhotoDialog();
        } else if (view.getId() == R.id.user_rl_birthday) {
            Calendar selectedDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();

            // The earliest selectable date is January 1 (month index 0) of the current year minus
            // 100; the latest is now, and today is preselected.
            startDate.set(selectedDate.get(Calendar.YEAR) - 100, 0, 1);

            // The chosen date goes to the presenter, which formats it and sends it to the server.
            com.bigkoo.pickerview.builder.TimePickerBuilder pvTime = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    if (mPresenter != null)
                        mPresenter.updateBirthday(date);
                }
            });
            // Only year, month and day columns are shown; the empty labels remove unit suffixes
            // from the wheels.
            pvTime.setType(new boolean[]{true, true, true, false, false, false})
                    .setRangDate(startDate, endDate)
                    .setDate(selectedDate)
                    .setLabel("", "", "", "", "", "")
                    .build()
                    .show();
        } else if (view.getId() == R.id.user_rl_district) {
            mPresenter.openCity();
        } else if (view.getId() == R.id.user_rl_school) {
            mPresenter.openSchool();
        } else if (view.getId() == R.id.user_rl_grade) {
            mPresenter.openGrade();
        } else if (view.getId() == R.id.user_rl_origin) {
            mPresenter.openLearningTime();
        } else if (view.getId() == R.id.user_rl_qr) {
            Intent intent = new Intent(mContext, UserQrCodeActivity.class);
            launchActivity(intent);
        } else if (view.getId() == R.id.user_ll_signature) {
            mPresenter.openSignature();
        }
    }

    private void showPhotoDialog() {
        // RxPermissions emits one combined boolean that is true only if all three permissions are
        // granted; on false nothing happens and no message is shown.
        Disposable disposable = new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        onPermissionResult(aBoolean);
                    }

                    public void onPermissionResult(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // The dialog reports camera or album choices back to this activity
                            // through OnPhotoChoiceListener, which forwards them to the presenter.
                            photoDialog = PhotoDialog.showDialog(getSupportFragmentManager());
                            photoDialog.setListener(UserInfoActivity.this);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onPermissionError(throwable);
                    }

                    public void onPermissionError(Throwable throwable) throws Exception {
                        LogUtils.e("showPhotoDialog error:" + throwable.toString());
                    }
                });
        // The subscription is registered with the presenter so it can be disposed together with
        // the presenter's other work.
        mPresenter.addDisposable(disposable);
    }

    @Override
    public void onCameraClick() {
        mPresenter.openCamera();
    }

    @Override
    public void onAlbumClick() {
        mPresenter.openAlbum();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unlike PhotoMVPActivity, the dialog is dismissed without checking isHidden before the
        // reference is cleared.
        if (photoDialog != null) {
            photoDialog.dismiss();
            photoDialog = null;
        }
    }
}
