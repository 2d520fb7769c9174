/*
 * Edits the saved name, password and security mode of the Wi-Fi hotspot. On start it fills the
 * form from SettingsPrefs, or from fixed defaults when the saved type is -1. The spinner offers
 * two rows: position 0 is open with no password, and position 1 is stored as type 2 with a
 * password. On save, jump2Intercom checks the fields. If the hotspot is running, it is stopped and
 * restarted with the new settings; either way the values are written back to SettingsPrefs.
 */
package com.fenrorex.settings.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BasicLongKeyActivity;
import com.fenrorex.settings.utils.NetworkUtils2;
import com.fenrorex.settings.utils.SettingsPrefs;
import com.fenrorex.settings.utils.ToastUtils;
import com.fenrorex.settings.utils.wifi.WifiHelper;
import com.fenrorex.settings.view.ChoiceLangLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout and long-key handling come from BasicLongKeyActivity through getLayoutId.
 */
public class MainSettingApDetailActivity extends BasicLongKeyActivity implements View.OnClickListener {


    private EditText nameEdit;
    private EditText pwdEdit;
    private Spinner securitySpinner;
    private LinearLayout pwdLayout;
    private LinearLayout contentLayout;
    private ImageView clearNameButton;
    private ImageView clearPwdButton;
    private TextView saveButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before showConvDialog fills them, or nameEdit and the spinner would
        // still be null.
        jump2convsingle();
        showConvDialog();

    }


    /**
     * 初始化控件
     */
    private void jump2convsingle() {

        nameEdit = findViewById(R.id.edit_name);
        pwdEdit = findViewById(R.id.edit_pwd);
        securitySpinner = findViewById(R.id.spinner1);
        pwdLayout = findViewById(R.id.rt_pwd);
        contentLayout = findViewById(R.id.linear_content);
        clearNameButton = findViewById(R.id.img_name);
        clearNameButton.setOnClickListener(this);
        clearPwdButton = findViewById(R.id.img_pwd);
        clearPwdButton.setOnClickListener(this);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        // Spinner row 0 is the open option. Row 1 has an empty label, and showIntercomDialog maps
        // it to security type 2.
        List<String> sss = new ArrayList<>();
        sss.add(getString(R.string.storage_no));
        sss.add("");

        SecurityAdapter adapter = new SecurityAdapter(this, sss);
        securitySpinner.setAdapter(adapter);
    }

    /**
     * 显示已保存的热点名称、密码和加密方式
     */
    private void showConvDialog() {
        String apNmae = SettingsPrefs.getInstance(getApplicationContext()).getApName();
        String apPwd = SettingsPrefs.getInstance(getApplicationContext()).getApPwd();
        int apSecurityMoado = SettingsPrefs.getInstance(getApplicationContext()).getApType();
        // A saved type of -1 means nothing has been stored yet, so the default name and password
        // are shown instead of the stored values.
        if (apSecurityMoado == -1) {
            nameEdit.setText("hotspot");
            pwdEdit.setText("hotspot123");
        } else {
            nameEdit.setText(apNmae);
            pwdEdit.setText(apPwd);
        }
        // Type 2 selects the secured row. Type -1 selects it too and shows the password row. Any
        // other value selects the open row and hides the password.
        if (apSecurityMoado == 2) {
            securitySpinner.setSelection(1);
        }
        else if (apSecurityMoado == -1) {
            securitySpinner.setSelection(1);
            pwdLayout.setVisibility(View.VISIBLE);
        } else {
            securitySpinner.setSelection(0);
            pwdLayout.setVisibility(View.GONE);
        }
        securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing open clears the password so it is not validated or saved. Choosing
                // secured restores the stored password, or the default when the type is still -1.
                if (position == 0) {
                    pwdEdit.setText(null);
                    pwdLayout.setVisibility(View.GONE);
                } else {
                    String apNmae = SettingsPrefs.getInstance(getApplicationContext()).getApPwd();
                    int adPsd = SettingsPrefs.getInstance(getApplicationContext()).getApType();
                    if (adPsd == -1) {
                        pwdEdit.setText("hotspot123");
                    }
                    else {
                        pwdEdit.setText(apNmae);
                    }

                    pwdLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public int getLayoutId(Bundle bundle) {
        return R.layout.activity_apdetail;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_name) {
            nameEdit.setText(null);
        } else if (v.getId() == R.id.img_pwd) {
            pwdEdit.setText(null);
        } else if (v.getId() == R.id.save) {
            showIntercomDialog();

        }
    }

    private void showIntercomDialog() {
        // Nothing is changed unless validation passes. The hotspot is restarted only if it is
        // already on; a hotspot that is off stays off, but the prefs are still updated.
        String apPassword = pwdEdit.getText().toString();
        String apName = nameEdit.getText().toString();
        if (jump2Intercom()) {
            if (securitySpinner.getSelectedItemPosition() == 0) {
                if (WifiHelper.getInstance(getApplicationContext()).isWifiApEnabled()) {
                    WifiHelper.getInstance(getApplicationContext()).disableHotspot();
                    WifiHelper.getInstance(getApplicationContext()).startHotspot(apName, apPassword, 0);
                }
                SettingsPrefs.getInstance(getApplicationContext()).setApName(apName);
                // An open hotspot stores type 0 with a null password. The secured branch below
                // stores type 2 with the typed password.
                SettingsPrefs.getInstance(getApplicationContext()).setApType(0);
                SettingsPrefs.getInstance(getApplicationContext()).setApPwd(null);
            } else if (securitySpinner.getSelectedItemPosition() == 1) {
                if (WifiHelper.getInstance(getApplicationContext()).isWifiApEnabled()) {
                    WifiHelper.getInstance(getApplicationContext()).disableHotspot();
                    boolean succ = WifiHelper.getInstance(getApplicationContext()).startHotspot(apName, apPassword, 2);
                    if (succ) {
                        Logger2.info("succ");
                    }
                }

                SettingsPrefs.getInstance(getApplicationContext()).setApName(apName);
                SettingsPrefs.getInstance(getApplicationContext()).setApType(2);
                SettingsPrefs.getInstance(getApplicationContext()).setApPwd(apPassword);
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Returns true only when the name is non-empty, alphanumeric per NetworkUtils2 and 1 to 11
     * characters long. In the secured mode the password must also be non-empty, alphanumeric and 8
     * to 12 characters. For example, "abc123" fails at 6 characters. Each failure shows a toast
     * and returns false.
     */
    private boolean jump2Intercom() {
        boolean jump = false;
        String apPassword = pwdEdit.getText().toString();
        String apName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(apName)) {
            ToastUtils.getInstance(getApplicationContext()).show(getString(R.string.name_null));
        } else if (!NetworkUtils2.isAlphanumeric(apName)) {
            ToastUtils.getInstance(getApplicationContext()).show(getString(R.string.name_length));
        } else if (apName.length() >= 12) {
            ToastUtils.getInstance(getApplicationContext()).show(getString(R.string.name_length));

        } else if (securitySpinner.getSelectedItemPosition() == 1) {
            if (TextUtils.isEmpty(apPassword)) {
                ToastUtils.getInstance(getApplicationContext()).show(getString(R.string.pwd_null));
            } else if (!NetworkUtils2.isAlphanumeric(apPassword)) {
                ToastUtils.getInstance(getApplicationContext()).show(getString(R.string.pwd_lenght));
            } else if (apPassword.length() < 8 || apPassword.length() > 12) {
                ToastUtils.getInstance(getApplicationContext()).show(getString(R.string.pwd_lenght));
            } else {
                jump = true;
            }
        } else {
            jump = true;
        }
        return jump;
    }


    /**
     * Builds the spinner rows from ChoiceLangLinearLayout, with the flag image hidden.
     */
    class SecurityAdapter extends BaseAdapter {

        private List<String> items;
        private Context context;

        public SecurityAdapter(Context context, List<String> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item object, so row text reaches the spinner only through getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is made on every call and convertView is not reused.
            ChoiceLangLinearLayout customLayout = new ChoiceLangLinearLayout(context);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customLayout.getRt_content().getLayoutParams();
            // Row height is set to 60 pixels, whether or not the content view already has layout
            // params.
            if (params == null)
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60);
            else
                params.height = 60;
            customLayout.getRt_content().setLayoutParams(params);
            customLayout.getImgFlag().setVisibility(View.GONE);
            customLayout.getTv().setText(items.get(position));
            return customLayout;
        }
    }

}
