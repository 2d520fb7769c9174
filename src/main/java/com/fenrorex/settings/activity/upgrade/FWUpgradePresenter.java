/*
 * Presenter for the firmware screen, built on the shared upgrade presenter: initData shows the
 * loading dialog and starts the firmware check, and version info from the base is forwarded to
 * showUpgradeReply.
 */
package com.fenrorex.settings.activity.upgrade;

import android.content.Context;
import android.content.Intent;

import com.fenrorex.settings.base.upgrades.BaseUpgradesPresenter;
import com.fenrorex.upgrade.entity.UpgradeReply;

/**
 * <pre>
 *
 *    @desc : 固件升级 presenter
 *
 * </pre>
 */
public class FWUpgradePresenter extends BaseUpgradesPresenter<FWUpgradeContract.FWView> implements
        FWUpgradeContract.FWPresenter {

    public FWUpgradePresenter(Context context, FWUpgradeContract.FWView view) {
        super(context, view);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        mView.showLoading();
        checkFWUpgrade();
    }

    @Override
    protected boolean checkUpgradesTime() {

        // Overrides the base hook to return true on every call.
        return true;
    }

    @Override
    public void showVersionInfo(UpgradeReply reply) {
        mView.showUpgradeReply(reply);
    }
}
