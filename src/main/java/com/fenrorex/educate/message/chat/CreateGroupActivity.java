/*
 * Collects a group name, strips it to letters, digits and CJK ideographs, and enables the create
 * button only once at least two such characters remain. A click hands the filtered name to
 * CreateGroupPresenter. On createGroupSuccess the screen posts two RxBus events, opens the new
 * group's info page and closes itself. The agreement line is tinted from its opening 《 mark to the
 * end and opens the service agreement page.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrorex.asmack.holder.IdText;
import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.presenter.CreateGroupPresenter;
import com.fenrorex.educate.message.chat.contract.ICreateGroupContract;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.entity.UserEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 创建群聊的界面
 */
public class CreateGroupActivity extends IMVPActivity<CreateGroupPresenter> implements ICreateGroupContract.View {
    /**
     * Holds the last filtered, trimmed name; the button is enabled only while this has at least
     * two characters, so a click never sends a shorter name.
     */
    private String groupName = "";
    private EditText groupNameEdit;
    private Button createButton;
    private TextView agreementText;

    @Override
    public UserEntity getUserEntity() {
        return super.getUserEntity();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CreateGroupActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_create_group;
    }

    @Override
    public void setupActivityComponent() {
        createButton = findViewById(R.id.btn_create_group_buttom);
        groupNameEdit = findViewById(R.id.create_group_edt);
        agreementText = findViewById(R.id.tv_create_group_agreement);
        String agreement = this.getString(R.string.message_edit_group_info_web);
        SpannableString s = new SpannableString(agreement);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#eb8a28"));
        // The agreement string must contain 《; the tint runs from that character to the end of the
        // text.
        s.setSpan(colorSpan, agreement.indexOf("《"), agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(s);
        // Starts disabled because the empty field holds no valid name yet.
        createButton.setEnabled(false);
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(new Intent(CreateGroupActivity.this, GroupServiceAgreementActivity.class));
            }
        });
        groupNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw length is checked first, then checked again after filtering, because
                // removed symbols can drop the name below two characters.
                if (s.toString().trim().length() >= 2) {
                    String tmpString = groupNameEdit.getText().toString();
                    // Removes anything other than ASCII letters, digits, or characters from U+4E00
                    // to U+9FA5; for example, "ab c!" becomes "abc".
                    String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";//符号过滤
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(tmpString);
                    tmpString = m.replaceAll("").trim();
                    // setText fires afterTextChanged again. This equality check makes that second
                    // pass change nothing instead of looping, and setSelection moves the cursor
                    // back to the end.
                    if (!groupNameEdit.getText().toString().equals(tmpString)) {
                        groupNameEdit.setText(tmpString);
                        groupNameEdit.setSelection(tmpString.length());
                    }
                    groupName = groupNameEdit.getText().toString().trim();
                    // Example: "a!!" passes the first check with length 3, filters to "a", and
                    // leaves the button disabled.
                    createButton.setEnabled(groupName.length() >= 2);
                } else {
                    createButton.setEnabled(false);
                }
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter is created on the first click if the base class has not supplied
                // one.
                if (null == mPresenter) {
                    mPresenter = new CreateGroupPresenter(CreateGroupActivity.this, CreateGroupActivity.this);
                }
                mPresenter.createGroup(groupName);
            }
        });
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public int initTitleRes() {
        return R.string.message_create_group;
    }

    @Override
    public void createGroupSuccess(String groupId) {
        showMessage(R.string.create_group_success);
        // Both events go out on RxBus for other subscribers before this screen is replaced by the
        // info page for groupId.
        RxBus.getInstance().post(new Stub());
        RxBus.getInstance().post(new IdText(7, ""));
        GroupInfoActivity.start(this, groupId, "");
        finish();
    }

}
