/*
 * Drives an upgrade flow through dialogs. onStart asks the presenter to check, and the presenter
 * answers through the UpgradeView callbacks. upgrade4G opens a network dialog whose confirm button
 * acts on the state tag of its TextView: waiting runs the battery and space checks, and downloaded
 * installs the package saved in SettingsPrefs. Download progress and local-install requests are
 * posted to an ActivityHandler, whose handleMessage updates the network dialog or opens a local
 * install dialog. The presenter is built by UpgradeModelImpl in setupActivityComponent, and
 * onDestroy clears queued messages before dismissing both dialogs.
 */
package com.fenrorex.settings.activity.upgrade;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.common.view.CenterItemDialog;
import com.fenrorex.common.view.ExitDialogBuilder;
import com.fenrorex.settings.R;
import com.fenrorex.settings.utils.SettingsPrefs;
import com.fenrorex.settings.view.ActivityHandler;
import com.fenrorex.settings.view.UpgradeDialog;
import com.fenrorex.universal.activity.BaseActivity;
import com.fenrorex.universal.dagger.component.AppComponent;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;

/**
 * <pre>
 *
 *    @desc : upgrade activity base
 *
 * </pre>
 */
@Deprecated
public class BaseUpgradeActivity extends BaseActivity<UpgradePresenter> implements UpgradeContract.UpgradeView {

    /**
     * Message codes read by the handler's switch; localUpgrade posts INSTALL_LOCAL and
     * updateDownloadProgress posts UPDATE_PROGRESS.
     */
    public static final int SHOW_WIFI_DIALOG = 0x1;
    public static final int SHOW_4G_DIALOG = 0x2;
    public static final int SHOW_INSTALL_DIALOG = 0x3;
    public static final int NO_CAP = 0x4;
    public static final int NO_BATTER = 0x5;
    public static final int INSTALL_LOCAL = 0x6;
    public static final int UPDATE_PROGRESS = 0x7;
    /**
     * Dialog opened by upgrade4G and replaced by a new instance on each call; handleMessage writes
     * progress into it only while it is showing.
     */
    private UpgradeDialog networkDialog;
    /**
     * Dialog for installing an already downloaded package; showLocalInstallDialog dismisses the
     * previous one before creating the next.
     */
    private UpgradeDialog localDialog;
    private ActivityHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the check-upgrade preference to true on each creation; the presenter writes it back
        // to false when the network dialog is shown, a download succeeds or an install starts.
        SettingsPrefs.getInstance(this).setCheckUpgrade(true);
        // The handler must exist before any callback posts to it, since localUpgrade and
        // updateDownloadProgress call sendMessage without a null check.
        initHandler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen asks the presenter again.
        mPresenter.checkUpgrade();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops queued INSTALL_LOCAL and UPDATE_PROGRESS messages first, so none of them opens
            // or updates a dialog after the dialogs below are dismissed.
            handler.removeCallbacksAndMessages(null);
        }
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
        if (localDialog != null && localDialog.isShowing()) {
            localDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        // The model creates the presenter and keeps it, because the download listener it
        // registered calls back into that presenter.
        mPresenter = new UpgradeModelImpl(this, this).createPresenter();
    }

    private void initHandler() {
        handler = new ActivityHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_4G_DIALOG:
                        SettingsPrefs.getInstance(BaseUpgradeActivity.this).setCheckUpgrade(false);
                        UpgradeReply result = (UpgradeReply) msg.obj;
                        if (result.getForces() == 1) {
                        }
                        break;
                    case INSTALL_LOCAL:
                        // msg.obj is the UpgradeInfo handed to localUpgrade; a null value opens no
                        // dialog.
                        showLocalInstallDialog((UpgradeInfo) msg.obj);
                        break;
                    case UPDATE_PROGRESS:

                        if (networkDialog != null && networkDialog.isShowing()) {
                            networkDialog.showProgress((Integer) msg.obj);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void noElectricity() {

    }

    @Override
    public void noCap() {

    }

    @Override
    public void upgrade4G(UpgradeReply result) {
        // Builds the dialog inside runOnUiThread, so the caller's thread does not matter; a null
        // reply shows nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    networkDialog = new UpgradeDialog(BaseUpgradeActivity.this);
                    networkDialog.showReply(result);
                    networkDialog.show();
                    networkDialog.setListener(new UpgradeDialog.UpgradeListener() {
                        @Override
                        public void onSure(TextView textView) {

                            // The dialog keeps its current stage as the tag of the confirm view;
                            // any other tag type makes a click do nothing.
                            Object tag = textView.getTag();
                            if (tag instanceof UpgradeDialog.UpgradeState) {
                                UpgradeDialog.UpgradeState state = (UpgradeDialog.UpgradeState) tag;
                                if (state == UpgradeDialog.UpgradeState.WAIT) {

                                    // Checks battery and free space against the reply's package
                                    // size, and only then asks for the mobile-data confirmation in
                                    // show4gShow.
                                    mPresenter.checkNetworkUpgrade(result);

                                } else if (state == UpgradeDialog.UpgradeState.DOWNLOADING) {

                                    // nothing to do while downloading

                                } else if (state == UpgradeDialog.UpgradeState.DOWNLOADED) {
                                    //show install
                                    UpgradeInfo upgradeInfo = SettingsPrefs.getInstance(BaseUpgradeActivity.this)
                                            .getUpgradeInfo();
                                    if (upgradeInfo != null) {
                                        // Reuses the package info persisted by onDownloadSuccess;
                                        // if it is missing, the click has no effect.
                                        mPresenter.installLocalPackage(upgradeInfo);
                                    }
                                }

                            }

                        }

                        @Override
                        public void onCancel() {
                            hideLoading();
                            // Cancelling stops the checker's download before the dialog closes.
                            mPresenter.cancelDownload();
                            if (networkDialog != null) {
                                networkDialog.dismiss();
                            }
                        }
                    });
                    // Clears the check-upgrade flag once the dialog is on screen.
                    mPresenter.saveUpgradeFlag(false);
                }
            }
        });

    }

    @Override
    public void show4gShow(UpgradeReply result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Confirmation before downloading over mobile data; OK starts the download and
                // reports 0% progress, and cancel only closes the dialog.
                ExitDialogBuilder builder = new ExitDialogBuilder(BaseUpgradeActivity.this);
                builder.showExitDialogWithButtons(new CenterItemDialog
                                .CenterItemClickListener() {
                                            @Override
                                            public void OnCenterItemClick(CenterItemDialog dialog,
                                                                          View view) {
                                                if (view.getId() == R.id.tv_delete_ok) {
                                                    mPresenter.downloadUpgrade(result);
                                                    dialog.dismiss();
                                                } else if (view.getId() == R.id.tv_cancel) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }, getString
                                        (R.string
                                                 .upgrade_net_comfirm),
                                getString(R.string
                                                  .OK), getString(R.string.cancel)
                ).show();
            }
        });

    }

    @Override
    public void upgradeWifi(UpgradeReply result) {

    }

    @Override
    public void localUpgrade(UpgradeInfo result) {
        // Goes through the handler rather than opening the dialog here, so the dialog is created
        // inside handleMessage.
        Message message = Message.obtain();
        message.what = INSTALL_LOCAL;
        message.obj = result;
        handler.sendMessage(message);

    }

    @Override
    public void updateDownloadProgress(int progress) {
        // Posted like localUpgrade; the int is autoboxed into msg.obj and cast back to Integer in
        // handleMessage, which ignores it unless the network dialog is showing.
        Message message = Message.obtain();
        message.what = UPDATE_PROGRESS;
        message.obj = progress;
        handler.sendMessage(message);
    }

    @Override
    public void downloadFail(int errorType) {

    }

    @Override
    public void downloadSucc() {

    }

    @Override
    public void showVersionInfo(UpgradeReply result) {

    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }


    /**
     * Replaces any visible install dialog with one for info. Confirming dismisses it and runs the
     * presenter's battery and space checks before installing; cancelling clears the check-upgrade
     * flag.
     */
    private void showLocalInstallDialog(final UpgradeInfo info) {
        if (info != null) {
            if (localDialog != null && localDialog.isShowing()) {
                localDialog.dismiss();
            }
            localDialog = new UpgradeDialog(this);
            localDialog.showUpgradeInfo(info);
            localDialog.show();
            localDialog.setListener(new UpgradeDialog.UpgradeListener() {
                @Override
                public void onSure(TextView textView) {
                    localDialog.dismiss();
                    if (mPresenter != null) {
                        mPresenter.installLocalPackage(info);
                    }
                }

                @Override
                public void onCancel() {
                    hideLoading();
                    if (mPresenter != null) {
                        mPresenter.saveUpgradeFlag(false);
                    }
                }
            });
        }
    }
}
