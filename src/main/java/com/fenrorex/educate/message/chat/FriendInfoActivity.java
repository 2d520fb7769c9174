/*
 * Shows one user's profile, looked up by the id passed as EXTRA_USER_MONOID, with chat or
 * add-friend, more actions and a full-size avatar view. initData reads the id, and onResume asks
 * FriendInfoPresenter for the profile each time the page returns to the front. getUserInfoSuccess
 * stores the answer in user and fills the views. The click handlers read that same field, so they
 * do nothing until the first answer arrives. A TextHolder event on RxBus whose text equals the
 * shown id closes the page.
 */
package com.fenrorex.educate.message.chat;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.asmack.holder.TextHolder;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.presenter.FriendInfoPresenter;
import com.fenrorex.educate.message.chat.contract.IFriendInfoContract;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.activity.bigimage.ShowBigImageActivity;
import educate.fenrorex.common.bean.UserBean;
import educate.dosmono.common.util.ImageLoaderUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 用户的详情页面
 */
public class FriendInfoActivity extends IMVPActivity<FriendInfoPresenter> implements IFriendInfoContract.View {

    private ImageView sexImage;
    private TextView nameText;
    private TextView signText;
    private RelativeLayout titleBarLayout;
    private AppBarLayout appBarLayout;
    private TextView nickText;
    private TextView monoIdText;
    private TextView registTimeText;
    private TextView addressText;
    private TextView birthdayText;
    private Button bottomButton;
    private ImageView bottomIcon;
    private LinearLayout bottomLayout;
    private ImageView toolbarBack;
    private TextView toolbarTitle;
    private String monoId;
    private ImageView avatarImage;
    private ImageView avatarBgImage;
    private TextView moreButton;

    /**
     * The last profile received; null until the presenter answers, and both click handlers return
     * early while it is.
     */
    private UserBean.BodyBean user;

    /**
     * The id travels as a String extra and is read back in initData.
     */
    public static void start(Context context, String monoId) {
        Intent intent = new Intent(context, FriendInfoActivity.class);
        intent.putExtra("EXTRA_USER_MONOID", monoId);
        context.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_friend_info;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_friend_info;
    }

    @Override
    @SuppressLint("CheckResult")
    public void setupActivityComponent() {
        // The presenter is made before the bus subscription below because that subscription is
        // registered with it.
        mPresenter = new FriendInfoPresenter(this, this);
        bottomLayout = findViewById(R.id.ll_user_bottom);
        bottomButton = findViewById(R.id.btn_user_buttom);
        bottomIcon = findViewById(R.id.iv_user_bottom);
        birthdayText = findViewById(R.id.tv_user_birthday);
        addressText = findViewById(R.id.tv_user_adr);
        registTimeText = findViewById(R.id.tv_user_regist_time);
        monoIdText = findViewById(R.id.tv_user_monoid);
        nickText = findViewById(R.id.tv_user_nick);
        appBarLayout = findViewById(R.id.abl_user);
        titleBarLayout = findViewById(R.id.rl_user_titlebar);
        signText = findViewById(R.id.tv_user_sign);
        nameText = findViewById(R.id.tv_user_name);
        sexImage = findViewById(R.id.iv_user_sex);
        avatarImage = findViewById(R.id.iv_user_avatar);
        avatarBgImage = findViewById(R.id.iv_user_avatar_bg);

        // Events carrying any other id are ignored; the handler runs on the main thread because it
        // finishes the activity.
        mPresenter.addDisposable(RxBus.getInstance().toObservable(TextHolder.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(textHolder -> {
                    if (textHolder.text.equals(monoId)) {
                        finish();
                    }
                }));

        bottomLayout.setOnClickListener(view -> {
            if (null == user) {
                return;
            }
            String relationship = user.getRelationship();
            // Uses the same test as the button label in bindUserInfo, so a tap matches the label:
            // the service account or relationship "3", "1" or "6" opens chat.
            if (TeacherHelper.TEACHER_SERVICE.equals(user.getMonoid() + "") || "3".equals(relationship) || "1".equals(relationship) || "6".equals(relationship)) {//如果关系是朋友关系，就进入聊天界面
                MessageListEntiry listEntiry = new MessageListEntiry();
                // The chat session id is the shown user's id, taken from monoId rather than from
                // the user object.
                listEntiry.setSessionId(monoId);
                ChatActivity.start(mContext, listEntiry.getSessionId(), 1);
            } else {
                // Any other relationship opens the add-verification dialog for this user's monoid.
                AddVerificationFragment.newInstance(user.getMonoid()).show(getSupportFragmentManager(), TAG);
            }
        });
        avatarImage.setOnClickListener(view -> {
            if (null == user) {
                return;
            }
            Intent intent = new Intent(FriendInfoActivity.this, ShowBigImageActivity.class);
            Bundle options;
            // Shared-element transitions need API 21; older devices get a plain Bundle and no
            // animation. Either way, the Bundle then doubles as the intent extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                options = ActivityOptions.makeSceneTransitionAnimation(FriendInfoActivity.this, avatarImage, "sharedView").toBundle();
            } else {
                options = new Bundle();
            }
            // ShowBigImageActivity receives a one-item list holding the avatar URL and opens at
            // position 0.
            ArrayList<String> paths = new ArrayList<>();
            paths.add(user.getAvatar());
            options.putStringArrayList("EXTRA_PICES", paths);
            options.putInt("EXTRA_POSITION", 0);
            intent.putExtras(options);
            startActivity(intent);
        });
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Without extras, monoId stays null, and that null is what loadUserInfo sends.
            monoId = bundle.getString("EXTRA_USER_MONOID");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows fresh data after returning from screens such as
        // MoreOperateActivity.
        loadUserInfo();
    }

    private void bindUserInfo() {
        if (!TextUtils.isEmpty(user.getAvatar())) {
            ImageLoaderUtil.displayCircleImage(this, user.getAvatar(), avatarImage);
        } else {
            avatarImage.setImageResource(R.mipmap.user_head_defult);
        }
        // Sex is compared as text, so a value that prints as 1 gives the male icon and anything
        // else gives the female one.
        sexImage.setBackgroundResource("1".equals(String.valueOf(user.getSex())) ? R.mipmap.icon_sex_male : R.mipmap.icon_sex_female);
        nameText.setText(TextUtils.isEmpty(user.getMemoname()) ? user.getNickname() : user.getMemoname());
        signText.setText(TextUtils.isEmpty(user.getIntro()) ? getString(R.string.message_not_intro) : user.getIntro());
        nickText.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
        // createtime must be a decimal string of milliseconds since the epoch. It is shown as
        // year-month-day in the device time zone; for example, "0" shows 1970-01-01 in a UTC zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        Date date = new Date();
        date.setTime(Long.parseLong(user.getCreatetime()));
        registTimeText.setText(sdf.format(date));
        monoIdText.setText(TextUtils.isEmpty(user.getMonoid() + "") ? "" : user.getMonoid() + "");
        addressText.setText(TextUtils.isEmpty(user.getAdr()) ? "" : user.getAdr());
        birthdayText.setText(TextUtils.isEmpty(user.getBirthdate()) ? "" : user.getBirthdate());
        String relationship = user.getRelationship();
        // Branch order matters. Your own profile hides both actions. The service account gets
        // "send message" with more hidden. Relationship "3", "1" or "6" gets "send message". Everything
        // else gets "add friend" with more hidden.
        if (user.getMonoid().equals(getUserEntity().getMonoId())) {
            bottomLayout.setVisibility(View.GONE);
            // moreButton is assigned only in initToolbar, so that must have run with a toolbar in
            // the layout before any profile is bound.
            moreButton.setVisibility(View.GONE);
        } else if (TeacherHelper.TEACHER_SERVICE.equals(user.getMonoid() + "")) {
            bottomIcon.setImageResource(R.mipmap.icon_send_meaasge);
            bottomButton.setText(R.string.send_message);
            bottomLayout.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        } else if ("3".equals(relationship) || "1".equals(relationship) || "6".equals(relationship)) {
            bottomIcon.setImageResource(R.mipmap.icon_send_meaasge);
            bottomButton.setText(R.string.send_message);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            bottomIcon.setImageResource(R.mipmap.add_friend);
            bottomButton.setText(R.string.add_friend);
            moreButton.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initToolbar(int backIcon) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            setTitleBar(toolbar);
            toolbarBack = toolbar.findViewById(R.id.img_user_back);
            moreButton = toolbar.findViewById(R.id.tv_user_more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MoreOperateActivity.launch(FriendInfoActivity.this, monoId, 1);
                }
            });
            // toolbarTitle must be assigned before the next setTitle call, because the override
            // below writes into it.
            toolbarTitle = toolbar.findViewById(R.id.titleBar);
            setTitle(getString(R.string.message_add_contacts));
            toolbarBack.setImageResource(backIcon);
            toolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public void setTitle(String title) {
        // Writes into the custom toolbar text rather than the action bar title, so it needs
        // initToolbar to have found the toolbar first.
        toolbarTitle.setText(title);
    }

    @Override
    public void getUserInfoSuccess(UserBean.BodyBean user) {
        // user is replaced even by null, but the views are rebound only for a non-null profile.
        this.user = user;
        if (null != this.user) {
            bindUserInfo();
        }
    }


    private void loadUserInfo() {
        // Creates the presenter if it is missing, then requests monoId's profile; the answer
        // arrives in getUserInfoSuccess.
        if (null == mPresenter) {
            mPresenter = new FriendInfoPresenter(this, this);
        }
        mPresenter.getUserInfo(monoId);
    }
}
