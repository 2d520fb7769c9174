/*
 * Wraps the shared UpgradeChecker. The constructor registers a listener whose callbacks are
 * forwarded to the presenter, and the model methods start, cancel or install through the checker.
 * createPresenter must be called before the checker reports anything, because each forwarded
 * callback uses the presenter field.
 */
package com.fenrorex.settings.activity.upgrade;

import android.content.Context;

import com.fenrorex.settings.utils.UpgradeChecker;
import com.fenrorex.settings.utils.wifi.WifiHelper;
import com.fenrorex.logger.Logger2;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;

/**
 * <pre>
 *
 *    @desc : upgrade model
 *
 * </pre>
 */
public class UpgradeModelImpl implements UpgradeContract.UpgradeModel {
    private Context context;
    private UpgradePresenter presenter;
    private UpgradeContract.UpgradeView view;
    private UpgradeChecker downloader;
    /**
     * Read and returned by onInterceptDownload; false by default and set to false again by
     * startDownload.
     */
    private boolean interceptDownload;


    public UpgradeModelImpl(UpgradeContract.UpgradeView view, Context context) {
        this.view = view;
        this.context = context;
        initDownloader();
    }

    /**
     * Passes this model and the view to the presenter and keeps it as the callback target.
     */
    public UpgradePresenter createPresenter() {
        presenter = new UpgradePresenter(this, view, context);
        return presenter;
    }

    @Override
    public void onDestroy() {

    }


    private void initDownloader() {
        downloader = UpgradeChecker.getInstance(context);
        downloader.setListener(new UpgradeChecker.UpgradeListener() {

            @Override
            public void onError(int status) {
                presenter.onDownloadFail(status);
            }

            @Override
            public boolean onInterceptDownload(UpgradeReply upgradeReply) {
                // Clears the check-upgrade flag on every interception query, whatever the answer.
                presenter.saveUpgradeFlag(false);
                // With the flag set: on Wi-Fi it is cleared, the presenter gets the Wi-Fi reply
                // and false is returned. On mobile data the presenter asks the view for
                // confirmation and true is returned. With neither network, only a log line is
                // written and true is returned.
                if (interceptDownload) {
                    WifiHelper net = WifiHelper.getInstance(context);
                    if (net.isWifiConnected()) {
                        interceptDownload = false;
                        presenter.onWifiUpgrade(upgradeReply);
                    } else if (net.isMobileConnected()) {
                        presenter.requestUpgrade4G(upgradeReply);
                    } else {
                        Logger2.log((Object) "network error");
                    }
                }
                return interceptDownload;
            }

            @Override
            public void updateDownloadProgress(int progress) {
                presenter.onDownloadProgress(progress);
            }

            @Override
            public void downloadSucc(UpgradeInfo upgradeInfo) {
                presenter.onDownloadSuccess(upgradeInfo);
            }

            @Override
            public void deleteOldVersionFile() {
                presenter.deleteOldVersionFile();
            }

            @Override
            public void showVersionInfo(UpgradeReply upgradeReply) {
                presenter.onVersionInfo(upgradeReply);
            }

            @Override
            public void localAlreadyHas() {
                presenter.showLocalUpgrade();
            }
        });
    }

    @Override
    public void installLocalPackage(UpgradeInfo info) {
        downloader.startUpgradeActivity(info);
    }

    @Override
    public void startDownload(UpgradeReply result) {
        // Clears the intercept flag before asking the checker to run, so onInterceptDownload
        // returns false for that run.
        setInterceptDownload(false);
        downloader.checkUpgrade();
    }

    @Override
    public void stopDownload() {
        if (downloader != null) {
            downloader.cancelUpgrade();
        }
    }

    private void setInterceptDownload(boolean can) {
        this.interceptDownload = can;
    }

}
