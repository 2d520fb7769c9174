/*
 * Contract tying the upgrade screen to its data side: the view receives check, download and
 * install outcomes, and the model installs a package or starts and stops a download.
 */
package com.fenrorex.settings.activity.upgrade;

import com.fenrorex.universal.mvp.IModel;
import com.fenrorex.universal.mvp.IView;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;

public interface UpgradeContract {

    interface UpgradeView extends IView {
        void noElectricity();

        void noCap();

        void upgrade4G(UpgradeReply result);

        void show4gShow(UpgradeReply result);

        void upgradeWifi(UpgradeReply result);

        void localUpgrade(UpgradeInfo result);

        void showVersionInfo(UpgradeReply result);

        void updateDownloadProgress(int progress);

        void downloadFail(int errorType);

        void downloadSucc();
    }

    /**
     * Implemented by UpgradeModelImpl, which passes download events on to the presenter.
     */
    interface UpgradeModel extends IModel {

        void installLocalPackage(UpgradeInfo info);

        void startDownload(final UpgradeReply result);

        void stopDownload();
    }
}
