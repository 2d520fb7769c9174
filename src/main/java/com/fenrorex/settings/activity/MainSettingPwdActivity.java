/*
 * Password settings screen with two rows, the password switch and change password. The rows are
 * built directly in onCreate, because this activity extends BasicLongKeyActivity and supplies only
 * its layout through getLayoutId. Tapping row 0 opens MainSettingUpdatePwdActivity for a result,
 * and onActivityResult reads the number_result extra from an OK result for that request.
 */
package com.fenrorex.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.adapter.SettingsAdapter;
import com.fenrorex.settings.base.BasicLongKeyActivity;
import com.fenrorex.settings.entity.SettingEntity;

import java.util.ArrayList;
import java.util.List;

public class MainSettingPwdActivity extends BasicLongKeyActivity implements View.OnClickListener {

    private ListView listView;

    private TextView titleView;

    private TextView forgetView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because this class never sets its own content view, so the
        // views it looks up must already be in place from the base activity.
        jump2convsingle();
    }

    private void jump2convsingle() {
        listView = findViewById(R.id.listview);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.setting_pwd));
        forgetView = findViewById(R.id.tv_forget);
        forgetView.setOnClickListener(this);
        List<SettingEntity> list = new ArrayList<>();
        SettingEntity entity = new SettingEntity();
        entity.setName(getString(R.string.pwd_switch));
        list.add(entity);
        SettingEntity entitys = new SettingEntity();
        entitys.setName(getString(R.string.update_pwd));
        list.add(entitys);
        SettingsAdapter adapter = new SettingsAdapter(MainSettingPwdActivity.this, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0 reacts. The value 257 is sent both as the type extra and as the
                // request code, and onActivityResult matches on the same value.
                if (position == 0) {
                    Intent intent = new Intent(MainSettingPwdActivity.this, MainSettingUpdatePwdActivity.class);
                    intent.putExtra("type", 257);
                    startActivityForResult(intent, 257);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, and data is read only for that result on request 257.
        if (resultCode == -1
                && requestCode == 257) {
            String userName = data.getStringExtra("number_result");
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_pwd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget:
                break;
        }
    }
}
