/*
 * Drives the upgrade flow between the view and a BaseUpgradesModel that it creates with itself as
 * the callback. Checks run only when six hours have passed since the time saved in SettingsPrefs,
 * and cancelInstall saves the current time to postpone the next check. Before it prompts for a
 * download or installs, it needs the battery above threshold and enough free space, and otherwise
 * shows noElectricity or noCap. A finished download is saved to SettingsPrefs, so localAlreadyHas
 * and deleteOldVersionFile can find its file later.
 */
package com.fenrorex.settings.base.upgrades;

import android.content.Context;
import android.text.TextUtils;

import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.utils.NetworkUtils2;
import com.fenrorex.settings.utils.SettingsPrefs;
import com.fenrorex.settings.utils.StoragePaths;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;

import educate.dosmono.common.activity.navigation.NavigationPresenter;

import java.io.File;

/**
 * 升级
 */
public class BaseUpgradesPresenter<V extends BaseUpgradesContract.View> extends NavigationPresenter<V>
		implements BaseUpgradesContract.IUpgradesCallback, BaseUpgradesContract.Presenter {
	/**
	 * Six hours in milliseconds: 1000 * 60 * 60 * 6 = 21,600,000, which fits in an int.
	 */
	private static final int TIME_INTERVAL = 1000 * 60 * 60 * 6;
	private BaseUpgradesContract.Model mUpgradesModel;

	public BaseUpgradesPresenter(Context context, V view) {
		super(context, view);
		mUpgradesModel = new BaseUpgradesModel(context, this);
	}


	/**
	 * check for every 6 hours
	 */
	@Override
	public void checkFWUpgrade() {
		if (checkUpgradesTime()) {
			mUpgradesModel.checkUpgrade();
		}
	}


	protected boolean checkUpgradesTime() {
		long lastTime = SettingsPrefs.getInstance(mContext).getUpgradeTime();
		// For example, a time saved five hours ago gives 18,000,000, which is below the interval,
		// so the result is false.
		return System.currentTimeMillis() - lastTime >= TIME_INTERVAL;
	}

	private boolean checkUpgradesFile(UpgradeInfo info) {
		// True only when the packet path is non-empty and names an existing file.
		return info != null && !TextUtils.isEmpty(info.getPacketPath()) && new File(info.getPacketPath()).exists();
	}

	@Override
	public void download(UpgradeReply reply) {
		mUpgradesModel.download(reply);
		// Resets the view's progress to zero once the download is requested.
		updateProgress(0);
	}

	@Override
	public void checkDownload(UpgradeReply reply) {
		if (reply == null) return;
		if (!NetworkUtils2.isBatteryAboveThreshold(mContext)) {
			mView.noElectricity();
		} else {
			// If the size check throws, the error is only printed and neither dialog appears.
			try {
				if (NetworkUtils2.hasEnoughSpace(reply.getPackageSize())) {
					mView.show4gShow(reply);
				} else {
					mView.noCap();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stopDownload() {
		mUpgradesModel.stopDownload();
	}

	@Override
	public void cancelInstall() {
		SettingsPrefs.getInstance(mContext).setUpgradeTime(System.currentTimeMillis());
	}

	@Override
	public void install(UpgradeInfo info) {
		// The check-upgrade setting is cleared before the battery and space checks, even if the
		// install does not go ahead.
		SetNeedCheckUpgrade(false);
		if (!NetworkUtils2.isBatteryAboveThreshold(mContext)) {
			mView.noElectricity();
		} else {
			try {
				// Free space is compared with the size of the downloaded package file. Any
				// exception, including one from a null info, is printed and leaves the view
				// unchanged.
				if (NetworkUtils2.hasEnoughSpace(StoragePaths.getFileSize(new File(info.getPacketPath())))) {
					mUpgradesModel.install(info);
				} else {
					mView.noCap();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showVersionInfo(UpgradeReply reply) {

	}

	@Override
	public void SetNeedCheckUpgrade(boolean isNow) {
		SettingsPrefs.getInstance(mContext).setCheckUpgrade(isNow);
	}

	@Override
	public void upgradeWifi(UpgradeReply reply) {
		mView.upgradeWifi(reply);
	}

	@Override
	public void upgrade4G(UpgradeReply reply) {
		mView.upgrade4G(reply);
	}

	@Override
	public void updateProgress(int progress) {
		if (mView != null) mView.updateDownloadProgress(progress);
	}

	@Override
	public void downloadSucc(UpgradeInfo info) {
		// Saves the info and the enable flag before notifying the view, which then shows the
		// install prompt.
		SetNeedCheckUpgrade(false);
		SettingsPrefs.getInstance(mContext).saveUpgradeInfo(info);
		SettingsPrefs.getInstance(mContext).setUpgradeEnable(true);
		if (mView != null) mView.downloadSucc(info);
	}

	@Override
	public void downloadFail(int errCode) {
		if (mView != null) mView.downloadFail(errCode);
	}

	@Override
	public void deleteOldVersionFile() {
        UpgradeInfo info = SettingsPrefs.getInstance(mContext).getUpgradeInfo();
		// Deletes the file only when the saved path still names an existing file.
		if(info!=null&&checkUpgradesFile(info)){
			try {
				new File(info.getPacketPath()).delete();
			} catch (Exception e) {
				Logger2.error("========当前用户没有删除权限");
			}
		}
	}

	@Override
	public void localAlreadyHas() {
        UpgradeInfo info = SettingsPrefs.getInstance(mContext).getUpgradeInfo();
		if (info != null && checkUpgradesFile(info)) {
			mView.localUpgrade(info);
		}
	}

	@Override public void onDestroy() {
		if (mUpgradesModel != null) mUpgradesModel.onDestroy();
		super.onDestroy();
	}
}
