/*
 * Shows the details of one friend request. onCreate looks up the views, sets up the toolbar, reads
 * a serialized UserBean from the intent extras, and fills in the name, id, reason and avatar.
 * Tapping the personal-info block opens FriendInfoActivity for that user's id.
 */
package com.fenrorex.educate.message.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.educate.message.R;

import educate.dosmono.common.util.ImageLoaderUtil;

/**
 * @desc: 新的朋友申请详情页面
 */

public class NewFriendApplyActivity extends AppCompatActivity {
    /**
     * Read from the "EXTRA_USERBEAN" extra. bindUser and the click handler use it without a null
     * check, so callers must supply that extra.
     */
    private UserBean user;
    private LinearLayout personalInfoLayout;
    private TextView nameView, monoIdView, reasonView, additionalLabelView, additionalSourceView, additionalMsgView, additionalLabel1View, replyView;
    private ImageView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_apply);

        personalInfoLayout = findViewById(R.id.ll_join_apply_personal_info);
        reasonView = findViewById(R.id.tv_join_apply_reason);
        additionalSourceView = findViewById(R.id.tv_join_apply_additional_sourse);
        additionalLabel1View = findViewById(R.id.tv_join_apply_additional_lable1);
        replyView = findViewById(R.id.tv_join_apply_reply);
        additionalMsgView = findViewById(R.id.tv_join_apply_additional_msg);
        additionalLabelView = findViewById(R.id.tv_join_apply_additional_lable);
        monoIdView = findViewById(R.id.tv_join_apply_monoid);
        nameView = findViewById(R.id.tv_join_apply_name);
        avatarView = findViewById(R.id.iv_join_apply_head);

        // loadUser must run before bindUser and before any tap, because both read user.
        setupToolbar();
        loadUser();
        bindUser();
        setupPersonInfoClick();
    }

    private void loadUser() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            user = (UserBean) bundle.getSerializable("EXTRA_USERBEAN");
        }
    }


    private void bindUser() {
        nameView.setText(user.getNickname());
        // Shows the id after a fixed label, for example a monoid of 123 is shown as that label
        // followed by "123".
        monoIdView.setText("魔脑号：" + user.getMonoid());
        additionalMsgView.setText(user.getReason());
        ImageLoaderUtil.displayImage(this, user.getAvatar(), avatarView);
    }

    private void setupPersonInfoClick(){
        personalInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending the monoid to "" turns it into the String id that
                // FriendInfoActivity.start takes.
                FriendInfoActivity.start(NewFriendApplyActivity.this, ""+user.getMonoid());
            }
        });
    }

    private void setupToolbar() {
        // The toolbar id comes from the common module's resources, and the null check lets this
        // layout run without a toolbar.
        Toolbar toolbar = findViewById(educate.fenrorex.common.R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(educate.fenrorex.common.R.drawable.bt_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

}
