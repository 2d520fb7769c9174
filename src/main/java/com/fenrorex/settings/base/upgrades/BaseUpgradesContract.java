/*
 * Declares the four roles of the upgrade flow. The view calls Presenter, and the presenter drives
 * Model. The model reports back through IUpgradesCallback, which the presenter implements. The
 * presenter then updates View, which the activity implements.
 */
package com.fenrorex.settings.base.upgrades;

import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;

import educate.fenrorex.common.mvp.IModel;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface BaseUpgradesContract {

	/**
	 * for presenter
	 */
	interface Presenter extends IPresenter {

		void checkFWUpgrade();

		void download(UpgradeReply reply);

		void checkDownload(UpgradeReply reply);

		void stopDownload();

		void cancelInstall();

		void install(UpgradeInfo info);
	}

	/**
	 * for model
	 */
	interface Model extends IModel {
		void checkUpgrade();

		void download(UpgradeReply reply);

		void stopDownload();

		void install(UpgradeInfo info);
	}

	/**
	 * call back for model
	 *
	 */
	interface IUpgradesCallback {
		void showVersionInfo(UpgradeReply reply);

		void localAlreadyHas();

		/**
		 * Passes a flag that the presenter stores in SettingsPrefs as the check-upgrade setting.
		 */
		void SetNeedCheckUpgrade(boolean isNow);

		void upgradeWifi(UpgradeReply reply);

		void upgrade4G(UpgradeReply reply);

		void updateProgress(int progress);

		void downloadFail(int errCode);

		void downloadSucc(UpgradeInfo info);

		void deleteOldVersionFile();

	}

	/**
	 * for view
	 */
	interface View extends IView {

		void upgradeWifi(UpgradeReply reply);

		void noElectricity();

		void noCap();

		void upgrade4G(UpgradeReply reply);

		void updateDownloadProgress(int progress);

		void downloadFail(int errorCode);

		void downloadSucc(UpgradeInfo info);

		/**
		 * Asks the user to install a package that is already on the device.
		 */
		void localUpgrade(UpgradeInfo info);

		void show4gShow(UpgradeReply reply);
	}
}
