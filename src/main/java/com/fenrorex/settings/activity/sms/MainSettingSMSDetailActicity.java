/*
 * Shows one SMS passed from the list screen under the "smsentity" extra and marks it read through
 * SmsUtils. A delete button in the title bar removes the message and closes the screen.
 */
package com.fenrorex.settings.activity.sms;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.entity.SMSEntity;
import com.fenrorex.settings.utils.NetworkUtils2;
import com.fenrorex.settings.utils.RepeatClickGuard;
import com.fenrorex.settings.utils.SmsUtils;

public class MainSettingSMSDetailActicity extends BaseSettingsActivity implements View.OnClickListener{
    private TextView deleteBtn ;
    private TextView smstitle;
    private TextView date;
    private TextView smscontent;
    private SMSEntity smsEntity;
    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_smsdetail;
    }

    @Override
    public void setupActivityComponent() {
        deleteBtn = findViewById(R.id.settings_function);
        deleteBtn.setText(R.string.delete);
        deleteBtn.setOnClickListener(this);
        smstitle =findViewById(R.id.tv_smstitle);
        date = findViewById(R.id.tv_date);
        smscontent = findViewById(R.id.tv_content);
        // Expects the parcelable put by the list screen; when the extra is absent, the views stay
        // blank and nothing is written back.
        smsEntity = getIntent().getParcelableExtra("smsentity");
        if (smsEntity != null){
            smstitle.setText(smsEntity.getAddress());
            date.setText(NetworkUtils2.formatTime(smsEntity.getDate()));
            // Two full-width spaces are prefixed to the body as a first-line indent.
            smscontent.setText("　　"+smsEntity.getBody());
            // Sets the read flag on the received entity before passing it to SmsUtils.updateSms,
            // so opening the detail screen is what marks the message read.
            smsEntity.setRead(true);
            SmsUtils.updateSms(MainSettingSMSDetailActicity.this,smsEntity);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public int initTitleRes() {
        return R.string.sms_detail;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings_function){
            // RepeatClickGuard is checked under key 0, and a click it reports as a repeat returns
            // before deleting.
            if (RepeatClickGuard.isRepeat(0)){
                return;
            }
            SmsUtils.deleteSms(getApplicationContext(),smsEntity);
            finish();
        }
    }

}
