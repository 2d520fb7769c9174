/*
 * Shows one action button whose label and effect depend on an integer operation type handed over
 * by launch. initData reads the target id and the type from the intent extras and sets the button
 * label. A tap on the bottom layout sends the matching presenter request with the current user's
 * id and that target id. Type 1 calls deleteFriend, 2 calls memberOutGroup and 3 calls
 * dissolveGroup; any other type gives an empty label, and the tap sends nothing.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.IMoreOperateContract;
import com.fenrorex.educate.message.chat.presenter.MoreOperatePresenter;

import educate.dosmono.common.activity.IMVPActivity;

/**
 * @desc: 更多操作页面
 */

public class MoreOperateActivity extends IMVPActivity<MoreOperatePresenter> implements IMoreOperateContract.View {
    private LinearLayout bottomLayout;
    private Button operateButton;
    /**
     * Stays "" until initData copies the extra, and stays "" when the activity is started without
     * extras.
     */
    private String operateId = "";
    private int operateType;

    // 跳转至此activity的方法
    public static void launch(Context context, String operateId, int operateType) {
        Intent intent = new Intent(context, MoreOperateActivity.class);
        intent.putExtra("EXTRA_OPERATE_ID", operateId);
        intent.putExtra("EXTRA_OPERATE_TYPE", operateType);
        context.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_more_operate;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_more;
    }

    @Override
    public void setupActivityComponent() {
        // initData writes the label into operateButton, so these lookups must have run before it.
        bottomLayout = findViewById(R.id.ll_more_bottom);
        operateButton = findViewById(R.id.btn_more_buttom);

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates the presenter on first tap if none has been set yet, so the request
                // below has a presenter to go through.
                if (mPresenter == null) {
                    mPresenter = new MoreOperatePresenter(MoreOperateActivity.this, MoreOperateActivity.this);
                }
                if (operateType == 1) {
                    mPresenter.deleteFriend(getUserEntity().getMonoId(), operateId);
                } else if (operateType == 2) {
                    mPresenter.memberOutGroup(getUserEntity().getMonoId(), operateId);
                } else if (operateType == 3) {
                    mPresenter.dissolveGroup(getUserEntity().getMonoId(), operateId);
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            operateId = bundle.getString("EXTRA_OPERATE_ID");
            operateType = bundle.getInt("EXTRA_OPERATE_TYPE");
            // Picks the label from the type, for example type 2 gives the out_group string and
            // type 5 gives "".
            String buttonString = (operateType == 1 ? getString(R.string.message_delete_friend) :
                    (operateType == 2 ? getString(R.string.out_group) : (operateType == 3 ? getString(R.string.dissove_group) : "")));
            operateButton.setText(buttonString);
        }
    }
}
