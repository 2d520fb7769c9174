/*
 * Form for applying to join a group. start packs the group owner id, room id and inviter into the
 * intent, and initData copies them into fields. The submit button trims the typed text and passes
 * it with those three values to ApplyJoinGroupPresenter.applyJoin. sendFinish is the view callback
 * that reports success, closes the keyboard and finishes the screen. A watcher keeps a character
 * counter up to date as the user types.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.presenter.ApplyJoinGroupPresenter;
import com.fenrorex.educate.message.chat.contract.IApplyJoinGroupContract;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.InputMethodUtil;

/**
 * 申请加群
 */
public class ApplyJoinGroupActivity extends IMVPActivity<ApplyJoinGroupPresenter> implements IApplyJoinGroupContract.View {

    private Button submitButton;
    private TextView countTextView;
    private EditText contentEditText;
    private static final String EXTRA_ROOMMASTER = "EXTRA_ROOMMASTER";
    private static final String EXTRA_ROOMID = "EXTRA_ROOMID";
    /**
     * Filled by initData; any extra missing from the intent leaves its field null, and the null is
     * passed to applyJoin.
     */
    private String roomMasterId;
    private String roomId;
    private String inviter;

    public static void start(Context context, String masterId, String roomId, String inviter) {
        Intent intent = new Intent(context, ApplyJoinGroupActivity.class);
        // This key is a plain literal, so it must match the one read in initData exactly.
        intent.putExtra("extra_inviter", inviter);
        intent.putExtra(EXTRA_ROOMMASTER, masterId);
        intent.putExtra(EXTRA_ROOMID, roomId);
        context.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_apply_join_group;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_apply_verification;
    }

    @Override
    public void setupActivityComponent() {

        submitButton = findViewById(R.id.apply_btn_submit);
        countTextView = findViewById(R.id.apply_tv_count);
        contentEditText = findViewById(R.id.apply_edt_content);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is made on the first tap if none exists yet, so later taps reuse
                // it.
                if (mPresenter == null) {
                    mPresenter = new ApplyJoinGroupPresenter(ApplyJoinGroupActivity.this, ApplyJoinGroupActivity.this);
                }
                // Only the trimmed text is sent, so leading and trailing spaces are not part of
                // the application.
                String content = contentEditText.getText().toString().trim();
                mPresenter.applyJoin(roomMasterId, roomId, content, inviter);
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the untrimmed text, so it can be higher than what is sent; for example,
                // 12 typed characters show "12/100". The counter only displays the count and does
                // not stop input.
                int length = s.toString().length();
                countTextView.setText(length + "/100");
            }
        });

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            roomId = extras.getString(EXTRA_ROOMID);
            roomMasterId = extras.getString(EXTRA_ROOMMASTER);
            inviter = extras.getString("extra_inviter");
        }
    }

    @Override
    public void sendFinish() {
        showMessage(R.string.message_send_apply_success);
        // Closes the soft keyboard before finish, which leaves the previous screen without it.
        InputMethodUtil.closeSoftKeyboard(this);
        finish();
    }
}
