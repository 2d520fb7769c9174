/*
 * Gates installs and network downloads on battery level and free space, relays download events
 * from UpgradeModelImpl to the view, and keeps the downloaded package info and upgrade flags in
 * SettingsPrefs. A successful download saves the UpgradeInfo that later install and delete steps
 * read back.
 */
package com.fenrorex.settings.activity.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.utils.NetworkUtils2;
import com.fenrorex.settings.utils.SettingsPrefs;
import com.fenrorex.settings.utils.StoragePaths;
import com.fenrorex.universal.mvp.BasePresenter;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

/**
 * <pre>
 *
 *    @desc :  upgrade presenter
 *
 * </pre>
 */
public class UpgradePresenter extends BasePresenter<UpgradeContract.UpgradeModel, UpgradeContract.UpgradeView> {
    private Context appContext;
    private UpgradeContract.UpgradeView view;
    private boolean upgradeInProgress;


    public UpgradePresenter(UpgradeContract.UpgradeModel model, UpgradeContract.UpgradeView
            view, Context context) {
        super(model, view);
        this.appContext = context;
        this.view = view;
    }

    public void checkUpgrade() {
    }

    public void requestUpgrade4G(UpgradeReply result) {
        view.upgrade4G(result);
    }

    public void onWifiUpgrade(UpgradeReply result) {
        upgradeInProgress = false;
        view.upgradeWifi(result);
    }

    public void installLocalPackage(UpgradeInfo info) {
        // The flag is cleared before any check, so it is false even when the battery or space
        // check stops the install.
        saveUpgradeFlag(false);//save false then intent install activity.

        if (!NetworkUtils2.isBatteryAboveThreshold(appContext)) {
            view.noElectricity();
        } else {

            try {
                // The needed space is the size of the downloaded package file; a null info or path
                // throws NullPointerException, which is caught and printed.
                long cap = StoragePaths.getFileSize(new File(info.getPacketPath()));
                if (NetworkUtils2.hasEnoughSpace(cap)) {
                    mModel.installLocalPackage(info);
                } else {
                    view.noCap();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private boolean isLocalFileReady(UpgradeInfo info) {
        // True only for saved info whose packet path is non-empty and names an existing file.
        return info != null
                && !TextUtils.isEmpty(info.getPacketPath())
                && new File(info.getPacketPath()).exists();
    }

    public void showLocalUpgrade() {
        view.hideLoading();
        UpgradeInfo info = SettingsPrefs.getInstance(appContext).getUpgradeInfo();
        // Offers the local install only when the saved package file is still on disk; otherwise
        // the view only leaves its loading state.
        if (info != null && isLocalFileReady(info)) {
            view.localUpgrade(info);
        }
    }

    public void downloadUpgrade(UpgradeReply result) {
        mModel.startDownload(result);
        // Reports 0% at once, so the view shows progress before the checker sends its own updates.
        onDownloadProgress(0);
    }

    public void checkNetworkUpgrade(UpgradeReply result) {
        if (result != null) {
            if (!NetworkUtils2.isBatteryAboveThreshold(appContext)) {
                view.noElectricity();
            } else {
                try {
                    // Space is checked against the reply's package size before the mobile-data
                    // prompt is shown; a null reply does nothing.
                    if (NetworkUtils2.hasEnoughSpace(result.getPackageSize())) {
                        view.show4gShow(result);//show 4g dialog
                    } else {
                        view.noCap();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    public void cancelDownload() {
        mModel.stopDownload();
    }

    public void onDownloadProgress(int progress) {
        view.updateDownloadProgress(progress);

    }

    public void onDownloadFail(int status) {
        view.downloadFail(status);
    }

    public void onDownloadSuccess(UpgradeInfo info) {
        saveUpgradeFlag(false);
        // Persists the package info that the install button and showLocalUpgrade read back later.
        SettingsPrefs.getInstance(appContext).saveUpgradeInfo(info);
        SettingsPrefs.getInstance(appContext).setUpgradeEnable(true);
        view.downloadSucc();
    }

    public void saveUpgradeFlag(boolean save) {
        SettingsPrefs.getInstance(appContext).setCheckUpgrade(save);
    }


    public void onVersionInfo(UpgradeReply upgradeReply) {
        view.showVersionInfo(upgradeReply);
    }

    public void deleteOldVersionFile() {
        view.hideLoading();
        UpgradeInfo info = SettingsPrefs.getInstance(appContext).getUpgradeInfo();
        // Deletes the saved package file only if it exists; a thrown exception, such as a
        // SecurityException, is logged.
        if (info != null && isLocalFileReady(info)) {
            try {
                File file = new File(info.getPacketPath());
                file.delete();
            } catch (Exception e) {
                Logger2.warn("========当前用户没有删除权限");
            }
        }

    }
}
