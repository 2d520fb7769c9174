/*
 * Contract for the firmware upgrade screen: the view adds showUpgradeReply to the shared upgrade
 * view, and the presenter adds nothing.
 */
package com.fenrorex.settings.activity.upgrade;

import com.fenrorex.settings.base.upgrades.BaseUpgradesContract;
import com.fenrorex.upgrade.entity.UpgradeReply;

/**
 * <pre>
 *
 *    @desc : 固件升级 contact
 *
 * </pre>
 */
public interface FWUpgradeContract {

    interface FWView extends BaseUpgradesContract.View{
        void showUpgradeReply(UpgradeReply result);
    }

    interface FWPresenter extends BaseUpgradesContract.Presenter{
    }
}
