/*
 * Settings page for a one-to-one chat with the friend whose monoId arrives in the intent.
 * setupActivityComponent creates the presenter, binds the views, and subscribes to RxBus
 * TextHolder events, closing the page when one carries this monoId. Each onResume asks the
 * presenter for the friend's info again, so a memo name changed in ModifyNameActivity shows on
 * return. getFriendInfoSuccess stores the result and fills the avatar, name, memo and intro views.
 * The memo-name entry does nothing until that first result has arrived.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.asmack.holder.TextHolder;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.presenter.ChatSettingPresenter;
import com.fenrorex.educate.message.chat.contract.IChatSettingContract;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.ImageLoaderUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 聊天设置
 */
public class ChatSettingActivity extends IMVPActivity<ChatSettingPresenter> implements IChatSettingContract.View {
    private static final String EXTRA_MONOID = "EXTRA_MONOID";
    /**
     * Starts as an empty string; initData replaces it with the intent value when extras exist.
     */
    private String monoId = "";
    private LinearLayout friendInfoLayout;
    private LinearLayout setMemoNameLayout;
    private TextView memoNameTextView;
    private LinearLayout createGroupLayout;
    private ImageView avatarImageView;
    private TextView nameTextView;
    private TextView introTextView;
    /**
     * Null until getFriendInfoSuccess runs; the memo-name click checks this before using it.
     */
    private UserEntity friendInfo;

    public static void start(Context context, String monoId) {
        Intent intent = new Intent(context, ChatSettingActivity.class);
        intent.putExtra(EXTRA_MONOID, monoId);
        context.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_chat_setting;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_chat_setting;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new ChatSettingPresenter(this, this);
        friendInfoLayout = findViewById(R.id.chatset_ll_friend_info);
        setMemoNameLayout = findViewById(R.id.chatset_ll_set_memoname);
        memoNameTextView = findViewById(R.id.chatset_tv_memoname);
        createGroupLayout = findViewById(R.id.chatset_ll_create_group);
        introTextView = findViewById(R.id.chatset_tv_instr);
        nameTextView = findViewById(R.id.chatset_tv_name);
        avatarImageView = findViewById(R.id.chatset_iv_head);
        // Registering through addDisposable ties the subscription to the presenter, and the events
        // are handled on the main thread because finish is called from them.
        mPresenter.addDisposable(RxBus.getInstance().toObservable(TextHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(textHolder -> {
                    if (textHolder.text.equals(monoId)){
                        finish();
                    }
                }));

        friendInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendInfoActivity.start(ChatSettingActivity.this, monoId);
            }
        });

        setMemoNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friendInfo == null) {
                    return;
                }
                // Passes the current memo name so the edit screen can start from it.
                ModifyNameActivity.startForFriend(ChatSettingActivity.this, monoId, friendInfo.getMemoname());
            }
        });

        createGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateGroupActivity.start(ChatSettingActivity.this);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            monoId = extras.getString(EXTRA_MONOID);
        }
    }

    @Override
    public void getFriendInfoSuccess(UserEntity userResult) {
        this.friendInfo = userResult;
        ImageLoaderUtil.displayRoundedCornersImage(ChatSettingActivity.this,
                friendInfo.getAvatar(), avatarImageView,
                5, 0);

        boolean empty = TextUtils.isEmpty(friendInfo.getMemoname());
        // The title prefers the memo name and falls back to the nickname when no memo is set.
        nameTextView.setText(empty ? friendInfo.getNickname() : friendInfo.getMemoname());

        // Memo names longer than 5 characters are shortened with "..."
        String memoName = "";
        if (empty) {
            // A fixed placeholder label is shown when the friend has no memo name.
            memoName = "未设置";
        } else if (friendInfo.getMemoname().length() > 5) {
            // For example, "Grandmother" (11 characters) becomes "Grand...".
            memoName = friendInfo.getMemoname().substring(0, 5) + "...";
        } else {
            memoName = friendInfo.getMemoname();
        }
        memoNameTextView.setText(memoName);
        // A null or empty intro shows as blank text.
        introTextView.setText(TextUtils.isEmpty(friendInfo.getIntro()) ? "" : friendInfo.getIntro());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the case where no presenter exists at this point, so getFriendInfo always has one
        // to call.
        if (mPresenter == null) {
            mPresenter = new ChatSettingPresenter(this, this);
        }
        // Runs on every resume, not just once, so the views refresh after returning from other
        // screens.
        mPresenter.getFriendInfo(monoId);
    }
}
