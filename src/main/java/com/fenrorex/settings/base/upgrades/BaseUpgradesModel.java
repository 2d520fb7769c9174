/*
 * Adapts the shared UpgradeChecker to the upgrade contract. The constructor registers this object
 * as the checker's listener, and listener events are forwarded to the callback. The intercept flag
 * decides whether a found package is held for the user's confirmation: checkUpgrade sets it after
 * starting a check, and download clears it before starting one. After onDestroy the callback is
 * null, so later events are dropped.
 */
package com.fenrorex.settings.base.upgrades;

import android.content.Context;

import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.utils.UpgradeChecker;
import com.fenrorex.settings.utils.wifi.WifiHelper;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;

/**
 * 升级
 */
public class BaseUpgradesModel implements BaseUpgradesContract.Model, UpgradeChecker.UpgradeListener {
	private Context mContext;
	private BaseUpgradesContract.IUpgradesCallback callback;
	private UpgradeChecker upgradeManager;
	/**
	 * Returned from onInterceptDownload; true while a check should stop at the network prompt
	 * instead of downloading.
	 */
	private boolean intercept;

	public BaseUpgradesModel(Context mContext, BaseUpgradesContract.IUpgradesCallback callback) {
		this.mContext = mContext;
		this.callback = callback;
		upgradeManager = UpgradeChecker.getInstance(this.mContext);
		upgradeManager.setListener(this);
	}

	@Override
	public void checkUpgrade() {
		if (upgradeManager != null) {
			upgradeManager.updateRedPoint(false);
			upgradeManager.checkUpgrade();
			setOnIntercept(true);
		}
	}

	@Override
	public void install(UpgradeInfo info) {
		upgradeManager.startUpgradeActivity(info);
	}

	@Override
	public void download(UpgradeReply reply) {
		// Cleared first so that the check started here gets false from onInterceptDownload.
		setOnIntercept(false);
		upgradeManager.checkUpgrade();
	}

	@Override
	public void stopDownload() {
		if (upgradeManager != null) {
			upgradeManager.cancelUpgrade();
		}
	}

	@Override
	public void onDestroy() {
		mContext = null;
		this.callback = null;
	}

	private void setOnIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	@Override
	public void onError(int ec) {
		Logger2.error("download fail:" + ec);
		if (callback != null)
			callback.downloadFail(ec);
	}

	public void onNoUpdate() {

	}

	@Override
	public boolean onInterceptDownload(UpgradeReply reply) {
		// Every intercept query clears the check-upgrade setting, whether or not it intercepts.
		if (callback != null) callback.SetNeedCheckUpgrade(false);
		if (intercept) {
			WifiHelper manager = WifiHelper.getInstance(mContext);
			// On Wi-Fi the flag is cleared, so this returns false after calling upgradeWifi. On
			// mobile data the flag stays true and upgrade4G lets the user decide. With neither
			// connection it stays true and only logs.
			if (manager.isWifiConnected()) {
				intercept = false;
				if (callback != null) callback.upgradeWifi(reply);
			} else if (manager.isMobileConnected()) {
				//4g
				if (callback != null) callback.upgrade4G(reply);
			} else {
				Logger2.debug((Object) "network error");
			}
		}
		// This value goes back to UpgradeChecker. It is false in download mode or after the Wi-Fi
		// branch.
		return intercept;
	}

	public void onReportInfo(boolean isSuc) {

	}

	@Override
	public void updateDownloadProgress(int percent) {
		if (callback != null) callback.updateProgress(percent);
	}

	@Override
	public void downloadSucc(UpgradeInfo info) {
		if (callback != null) {
			callback.downloadSucc(info);
		}
	}

	@Override
	public void deleteOldVersionFile() {
		if (callback != null) {
			callback.deleteOldVersionFile();
		}
	}

	@Override
	public void showVersionInfo(UpgradeReply reply) {
		if (callback != null) {
			callback.showVersionInfo(reply);
		}
	}

	@Override
	public void localAlreadyHas() {
		if (callback != null) {
			callback.localAlreadyHas();
		}
	}

}
