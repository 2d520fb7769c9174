/*
 * Shows the hotspot screen: a checkbox that turns the Wi-Fi access point on or off through
 * WifiHelper, plus the network name and password stored in SettingsPrefs. onCreate first runs
 * jump2convsingle, which looks up the views and wires the listeners. showConvDialog then syncs the
 * checkbox with the live hotspot state and fills in the name and password. An AP type of -1 in
 * SettingsPrefs means nothing is stored yet and leads to the default name and password, and type 0
 * shows a label instead of the password. Tapping the details area opens
 * MainSettingApDetailActivity, and its OK result redisplays the stored values.
 */
package com.fenrorex.settings.activity;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BasicLongKeyActivity;
import com.fenrorex.settings.utils.SettingsPrefs;
import com.fenrorex.settings.utils.wifi.WifiHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 热点
 */
public class MainSettingWifiApActivity extends BasicLongKeyActivity {

    private TextView titleView;
    private RelativeLayout contentLayout;
    /*** 网络名称 **/
    private TextView nameView;
    /*** 网络密码 **/
    private TextView pwdView;

    private CheckBox checkBox;

    /**
     * Mirrors the checkbox. showConvDialog sets it from WifiHelper, and each checkbox change sets
     * it too.
     */
    private boolean apEnabled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up inside jump2convsingle, so it has to run before showConvDialog,
        // which writes to them.
        jump2convsingle();
        showConvDialog();
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_hotspan;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void jump2convsingle() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        try {
            WifiConfiguration configuration = null;
            // hidden API, reached via reflection
            Method method = wm.getClass().getMethod("getWifiApConfiguration");
            // The configuration is only logged and plays no part in the display. If the method is
            // missing or the call fails, the stack trace is printed and setup goes on.
            configuration = (WifiConfiguration) method.invoke(wm);
            Logger2.log("apconfig:" + configuration.toString());
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ThrowableExtension.printStackTrace(e);
        }

        checkBox = findViewById(R.id.checkbox);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.hotspan));
        contentLayout = findViewById(R.id.linear_content);
        nameView = findViewById(R.id.name);
        pwdView = findViewById(R.id.pwd);

        // This call comes before the checkbox listener is attached, so setChecked here cannot
        // start or stop the hotspot.
        showConvDialog();
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box starts the hotspot with the stored or default credentials, and
                // unchecking disables it. Once this listener is set, setChecked from
                // showConvDialog also reaches it if the value actually changes.
                apEnabled = isChecked;

                if (apEnabled) {
                    contentLayout.setVisibility(View.VISIBLE);

                    String name, pwd;
                    int type = SettingsPrefs.getInstance(getApplicationContext()).getApType();
                    // Type -1 means no hotspot settings are stored. The defaults are saved with
                    // type 2 so that later visits read them back from SettingsPrefs.
                    if (type == -1) {
                        name = "MyHotspot";
                        pwd = "YOUR_AP_PASSWORD";
                        type = 2;
                        SettingsPrefs.getInstance(getApplicationContext()).setApName(name);
                        SettingsPrefs.getInstance(getApplicationContext()).setApPwd(pwd);
                        SettingsPrefs.getInstance(getApplicationContext()).setApType(type);

                    } else {

                        name = SettingsPrefs.getInstance(getApplicationContext()).getApName();
                        pwd = SettingsPrefs.getInstance(getApplicationContext()).getApPwd();
                    }
                    // The name, password and type go to WifiHelper, and the text views then show
                    // the same name and password.
                    WifiHelper.getInstance(getApplicationContext()).startHotspot(name, pwd, type);

                    nameView.setText(name);
                    pwdView.setText(pwd);

                } else {
                    WifiHelper.getInstance(getApplicationContext()).disableHotspot();
                }

            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the one matched in onActivityResult.
                Intent intent = new Intent(MainSettingWifiApActivity.this, MainSettingApDetailActivity.class);
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    contentLayout.setVisibility(View.VISIBLE);
                    String name = SettingsPrefs.getInstance(getApplicationContext()).getApName();
                    String pwd = SettingsPrefs.getInstance(getApplicationContext()).getApPwd();
                    int type = SettingsPrefs.getInstance(getApplicationContext()).getApType();
                    // These are the same display rules as in showConvDialog: -1 shows the
                    // defaults, 0 shows a label in place of the password, and any other type shows
                    // the stored password.
                    if (type == -1) {
                        nameView.setText("MyHotspot");
                        pwdView.setText("YOUR_AP_PASSWORD");
                    } else {
                        if (type == 0) {
                            nameView.setText(name);
                            pwdView.setText(getString(R.string.storage_no));
                        } else {
                            nameView.setText(name);
                            pwdView.setText(pwd);
                        }
                    }
                }
                break;

        }

    }

    /**
     * 页面显示参数
     **/
    private void showConvDialog() {
        // Reads the live hotspot state, so the checkbox reflects the system rather than the last
        // tap.
        apEnabled = WifiHelper.getInstance(getApplicationContext()).isWifiApEnabled();
        checkBox.setChecked(apEnabled);
        // The details area is made visible whether or not the hotspot is on.
        contentLayout.setVisibility(View.VISIBLE);
        String name = SettingsPrefs.getInstance(getApplicationContext()).getApName();
        String pwd = SettingsPrefs.getInstance(getApplicationContext()).getApPwd();
        int type = SettingsPrefs.getInstance(getApplicationContext()).getApType();
        if (type == -1) {
            nameView.setText("MyHotspot");
            pwdView.setText("YOUR_AP_PASSWORD");
        } else {
            if (type == 0) {
                nameView.setText(name);
                pwdView.setText(getString(R.string.storage_no));
            } else {
                nameView.setText(name);
                pwdView.setText(pwd);
            }
        }

    }
}
