/*
 * Shows the upgrade prompts of a settings screen as dialogs and sends the user's choice back to
 * the presenter. The prompts from upgrade4G and localUpgrade are posted to the UI thread. They and
 * show4gShow return early unless this activity class is the top activity. Accepting the
 * mobile-data prompt calls download and declining it calls stopDownload; accepting the install
 * prompt calls install and declining it calls cancelInstall. All prompts share one dialog field,
 * so each new prompt first dismisses the previous one, and onDestroy dismisses it as well.
 */
package com.fenrorex.settings.base.upgrades;

import com.fenrorex.settings.R;
import com.fenrorex.settings.utils.AppInfoUtils;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;

import educate.dosmono.common.activity.navigation.MVPNavActivity;
import educate.dosmono.common.dialog.TextDialog;

public abstract class BaseUpgradesActivity<P extends BaseUpgradesPresenter> extends MVPNavActivity<P>
		implements BaseUpgradesContract.View {
	/**
	 * The dialog currently shown, or null; each prompt replaces it and hideDialog clears it.
	 */
	private TextDialog mTextDialog;

	@Override
	public void noElectricity() {
		hideDialog();
		mTextDialog = TextDialog.showText(getSupportFragmentManager(), getString(R.string.no_batter), true);
	}

	@Override
	public void noCap() {
		hideDialog();
		mTextDialog = TextDialog.showText(getSupportFragmentManager(), getString(R.string.no_down_cap), true);
	}

	@Override
	public void show4gShow(final UpgradeReply reply) {
		// Does nothing unless this activity's class is the top activity, so no prompt is opened
		// while another screen is in front.
		if (!AppInfoUtils.isTopActivity(this, getClass().getName())) return;
		hideDialog();
		mTextDialog = TextDialog.showTextWithButtons(getSupportFragmentManager(), getString(R.string.settings_hint),
				getString(R.string.settings_update_network_hint), getString(R.string.settings_cancel), getString(R.string.settings_sure),
				new TextDialog.ButtonClickListener() {
					@Override
					public void onClick(boolean cancelled) {
						if (!cancelled) {
							mPresenter.download(reply);
						} else {
							mPresenter.stopDownload();
						}
					}
				}, true);
	}

	@Override
	public void upgrade4G(final UpgradeReply reply) {
		// Posts to the UI thread so that the presenter can call this from any thread.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				show4gShow(reply);
			}
		});
	}

	@Override
	public void upgradeWifi(UpgradeReply reply) {

	}


	@Override
	public void localUpgrade(final UpgradeInfo info) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (!AppInfoUtils.isTopActivity(BaseUpgradesActivity.this, BaseUpgradesActivity.this.getClass().getName())) return;
				// A forced update gets the force text, an empty cancel label and false as the last
				// argument; an optional one gets a cancel button and true.
				boolean mustUpgrade = info.isForce();
				hideDialog();
				mTextDialog = TextDialog.showTextWithButtons(getSupportFragmentManager(), getString(R.string.settings_hint),
						getString(mustUpgrade ? R.string.settings_update_force_hint : R.string.settings_update_optional_hint),
						mustUpgrade ? "" : getString(R.string.settings_cancel),
						getString(R.string.settings_sure), new TextDialog.ButtonClickListener() {
							@Override
							public void onClick(boolean cancelled) {
								if (!cancelled) {
									mPresenter.install(info);
								} else {
									mPresenter.cancelInstall();
								}
							}
						}, !mustUpgrade);
			}
		});
	}

	private void hideDialog() {
		// Dismisses the dialog only while it is still visible, but always drops the reference.
		if (mTextDialog != null && mTextDialog.isVisible()) mTextDialog.dismiss();
		mTextDialog = null;

	}

	@Override
	public void updateDownloadProgress(int progress) {

	}

	@Override
	public void downloadFail(int errorCode) {

	}

	@Override
	public void downloadSucc(UpgradeInfo info) {
		// A finished download leads straight to the install prompt.
		localUpgrade(info);
	}

	@Override
	protected void onDestroy() {
		hideDialog();
		super.onDestroy();
	}
}
