/*
 * Firmware and app update screen. The presenter reports a version reply, download progress,
 * success or failure, and each callback rewrites two label rows and one upgrade button. The
 * button's text doubles as its state, so onClick compares it with string resources to choose
 * between starting a download check and installing the package saved in SettingsPrefs. Battery,
 * storage and mobile-data prompts go through a single TextDialog field, and a cancellable loading
 * dialog shows while the presenter works.
 */
package com.fenrorex.settings.activity.upgrade;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.common.view.LoadingDialog2;
import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.R;
import com.fenrorex.settings.utils.AppInfoUtils;
import com.fenrorex.settings.utils.SettingsPrefs;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.dialog.TextDialog;

/**
 * <pre>
 *
 *    @desc : update view
 *
 * </pre>
 */
public class MainSettingsFWActivity extends IMVPActivity<FWUpgradePresenter> implements View
        .OnClickListener,
                                                                                        FWUpgradeContract.FWView {
    /**
     * Last reply from showUpgradeReply; handed to checkDownload when the button reads
     * upgrade_sure, and null when no update was found.
     */
    private UpgradeReply upgradeReply;
    private TextView currentNameView, currentValueView, firmwareNameView, firmwareValueView,
            congratsView, upgradeButton;
    /**
     * At most one text dialog is kept; dismissTextDialog closes it before the next is shown.
     */
    private TextDialog textDialog;
    /**
     * Non-null only between showLoading and hideLoading, which sets it back to null after
     * dismissing.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_update;
    }

    @Override
    public int initTitleRes() {
        return R.string.setting_item_fw_update;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new FWUpgradePresenter(mContext, this);
        currentNameView = findViewById(R.id.tv_curr_name);
        currentValueView = findViewById(R.id.tv_curr_value);
        firmwareNameView = findViewById(R.id.tv_fw_name);
        firmwareValueView = findViewById(R.id.tv_fw_value);
        congratsView = findViewById(R.id.tv_congrats);
        // Only the upgrade button takes clicks; the other views are labels rewritten by the show
        // methods.
        upgradeButton = findViewById(R.id.upgrade_ok);
        upgradeButton.setOnClickListener(this);

    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upgrade_ok) {
            // The label decides the action. upgrade_sure, set by upgrade4G and downloadFail,
            // starts the download check. uprade_now, set once progress reaches 100 or the download
            // succeeds, installs. While downloading, the label holds the progress text and matches
            // neither, so a click does nothing.
            if (getString(R.string.upgrade_sure).equals(upgradeButton.getText().toString())) {
                //file check
                mPresenter.checkDownload(upgradeReply);

            } else if (getString(R.string.uprade_now).equals(upgradeButton.getText().toString()
            )) {
                //去读取本地配置文件，进行开始安装工作
                UpgradeInfo upgradeInfo = SettingsPrefs.getInstance(this)
                                                       .getUpgradeInfo();
                // Without saved info nothing is installed; the failure is only logged.
                if (upgradeInfo != null) {
                    mPresenter.install(upgradeInfo);
                } else {
                    Logger2.error(" install fail: upgrade info had delete");
                }
            }
        }
    }

    /**
     * show current version info
     */
    private void showCurrentVersion() {
        // Shows the installed app version and build id with the congratulations view visible: the
        // state used when there is no update, when loading is cancelled, or when a download fails
        // on the top screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                congratsView.setVisibility(View.VISIBLE);
                currentNameView.setText(getString(R.string.upgrade_curr));
                currentValueView.setText(AppInfoUtils.getVersionName(MainSettingsFWActivity.this));
                firmwareNameView.setText(getString(R.string.upgrade_fw_curr));
                firmwareValueView.setText(AppInfoUtils.getBuildId(MainSettingsFWActivity.this));
                firmwareValueView.setTextColor(ContextCompat.getColor(MainSettingsFWActivity.this,
                                                                      R.color.settings_brown
                ));

            }
        });
    }

    /**
     * App update rows: installed version name against the new one, with the new value in the
     * settings_read colour.
     */
    private void showUpgradeInfo(final String curr, final String nw) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentNameView.setText(getString(R.string.upgrade_curr));
                currentValueView.setText(curr);
                firmwareNameView.setText(getString(R.string.upgrade_new));
                firmwareValueView.setText(nw);
                firmwareValueView.setTextColor(ContextCompat.getColor(MainSettingsFWActivity
                                                                              .this, R.color
                                                                              .settings_read));
            }
        });
    }

    /**
     * Firmware rows: installed build id against the new firmware version, coloured like
     * showUpgradeInfo.
     */
    private void showFirmwareUpgradeInfo(final String currFW, final String newFW) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentNameView.setText(getString(R.string.upgrade_fw_curr));
                currentValueView.setText(currFW);
                firmwareNameView.setText(getString(R.string.upgrade_fw_new));
                firmwareValueView.setText(newFW);
                firmwareValueView.setTextColor(ContextCompat.getColor(MainSettingsFWActivity
                                                                              .this, R.color
                                                                              .settings_read));
            }
        });
    }

    @Override
    public void showUpgradeReply(UpgradeReply result) {
        // Every reply ends the loading state, including a null one.
        hideLoading();
        // Stored before the branches, so a null reply also clears the reply the button would
        // download.
        this.upgradeReply = result;
        if (result != null) {
            // Firmware type 1 compares app versions and type 0 compares build ids; any other type
            // leaves the rows as they were.
            if (result.getFirmwareType() == 1) {
                showUpgradeInfo(AppInfoUtils.getVersionName(getApplicationContext()),
                                upgradeReply.getVersionName()
                );
            } else if (result.getFirmwareType() == 0) {
                showFirmwareUpgradeInfo(AppInfoUtils.getBuildId(getApplicationContext()),
                                        upgradeReply.getVersionName());
            }
        } else {
            showCurrentVersion();
        }
    }

    @Override
    public void showLoading() {
        // A new dialog is made on each call; cancelling it, such as with back, falls back to
        // showing the current version.
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelLinstener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                showCurrentVersion();
            }
        });
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void noElectricity() {
        // Replaces any open text dialog with the low battery message.
        dismissTextDialog();
        textDialog = TextDialog.showText(getSupportFragmentManager(), getString(R.string
                                                                                          .no_batter
        ), true);
    }

    @Override
    public void noCap() {
        // Same pattern for too little storage space.
        dismissTextDialog();
        textDialog = TextDialog.showText(getSupportFragmentManager(), getString(R.string
                                                                                          .no_down_cap
        ), true);
    }

    @Override
    public void upgrade4G(final UpgradeReply result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs showUpgradeReply on the UI thread together with the button change; a null
                // reply only shows the current version.
                showUpgradeReply(result);
                if (result != null) {
                    congratsView.setVisibility(View.GONE);
                    upgradeButton.setText(getString(R.string.upgrade_sure));
                    upgradeButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void upgradeWifi(final UpgradeReply result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Wi-Fi replies only update the version rows; the button is left unchanged here.
                hideLoading();
                showUpgradeReply(result);
            }
        });

    }

    @Override
    public void show4gShow(final UpgradeReply result) {
        dismissTextDialog();
        // Asks before downloading over mobile data. On confirm, the button is disabled so it
        // cannot be pressed again before progress arrives, and the presenter downloads the reply.
        textDialog = TextDialog.showTextWithButtons(getSupportFragmentManager(),
                                                    getString(R.string.settings_hint),
                                                    getString(R.string.settings_update_network_hint
                                                    ),
                                                    getString(R.string.settings_cancel),
                                                    getString(R.string.settings_sure),
                                                    new TextDialog.ButtonClickListener() {
                                                        @Override
                                                        public void onClick(boolean Cancel) {
                                                            // The listener's flag is true for the cancel button;
                                                            // cancelling does nothing here.
                                                            if (!Cancel) {
                                                                upgradeButton.setEnabled(false);
                                                                mPresenter.download(result);
                                                            }
                                                        }
                                                    }, true);
    }

    private void dismissTextDialog() {
        if (textDialog != null && textDialog.isVisible()) {
            textDialog.dismiss();
        }
        // Cleared even when the dialog was not visible, so the field never points at an old
        // dialog.
        textDialog = null;
    }

    @Override
    public void localUpgrade(final UpgradeInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Packet type 0 shows the firmware build-id rows, and any other type shows app
                // versions. The rows change only while this screen is on top, but the button is
                // made visible either way.
                if (info.getPacketType() == 0) {
                    if (AppInfoUtils.isTopActivity(MainSettingsFWActivity.this, MainSettingsFWActivity.class
                            .getName())) {
                        showFirmwareUpgradeInfo(AppInfoUtils.getBuildId(MainSettingsFWActivity.this), info
                                .getVersion());
                    }
                } else {
                    if (AppInfoUtils.isTopActivity(MainSettingsFWActivity.this, MainSettingsFWActivity.class
                            .getName())) {
                        showUpgradeInfo(AppInfoUtils.getVersionName(MainSettingsFWActivity.this), info.getVersion
                                ());
                    }
                }
                upgradeButton.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void updateDownloadProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                congratsView.setVisibility(View.GONE);
                upgradeButton.setVisibility(View.VISIBLE);
                // Below 100 the button shows the progress and stays disabled; for example, 42
                // becomes the update_progress text plus "(42%)". A value of 100 or more turns it
                // into the enabled install button.
                if (progress < 100) {
                    String p = getString(R.string.update_progress) + "(" + progress + "%)";
                    upgradeButton.setText(p);
                    upgradeButton.setEnabled(false);
                } else {
                    upgradeButton.setText(getString(R.string.uprade_now));
                    upgradeButton.setEnabled(true);
                }
            }
        });

    }

    @Override
    public void downloadFail(int errorType) {
        hideLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Back to the confirm text, so the next click offers the download again.
                upgradeButton.setText(getString(R.string.upgrade_sure));
                upgradeButton.setEnabled(true);
            }
        });
        // The version rows are reset only when this screen is on top.
        if (AppInfoUtils.isTopActivity(this, MainSettingsFWActivity.class.getName())) {
            showCurrentVersion();
        }
    }

    @Override
    public void downloadSucc(UpgradeInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                congratsView.setVisibility(View.GONE);
                // Same label as progress reaching 100, so the next click installs the saved
                // package.
                upgradeButton.setText(getString(R.string.uprade_now));
                upgradeButton.setVisibility(View.VISIBLE);
                upgradeButton.setEnabled(true);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any open text or loading dialog so it does not outlive the activity.
        dismissTextDialog();
        hideLoading();
    }
}
