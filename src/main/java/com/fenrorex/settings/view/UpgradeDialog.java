/*
 * Dialog that shows the current version against an offered one and lets the user confirm or cancel
 * the upgrade. It is filled either from an UpgradeReply through showReply or from an UpgradeInfo
 * through showUpgradeInfo; both decide whether the upgrade is forced, pick labels by package type
 * and reset the confirm button. The confirm button's tag carries an UpgradeState that starts at
 * WAIT and is moved to DOWNLOADING and DOWNLOADED by showProgress. The listener receives that
 * button, so it can read the state and decide what a press means.
 */
package com.fenrorex.settings.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.R;
import com.fenrorex.settings.utils.AppInfoUtils;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;

public class UpgradeDialog extends Dialog implements View.OnClickListener {
    private TextView btnSure, btnCancel;
    private TextView currNameView, currValueView;
    private TextView fwNameView, fwValueView;
    private UpgradeListener listener;
    private TextView tvProgress;
    /**
     * When true, the cancel button is hidden and back or outside touches cannot close the dialog.
     */
    private boolean forced;

    public UpgradeDialog(@NonNull Context context) {
        super(context, R.style.dialog_custom);
        initView();
    }
    private void initView() {
        // The content view must be set first; the lookups below search it and would find nothing
        // before it is in place.
        setContentView(R.layout.wifiupgrade);

        tvProgress = findViewById(R.id.tv_progress);
        btnSure = findViewById(R.id.upgrade_sure);
        btnCancel = findViewById(R.id.upgrade_cancel);
        currNameView = findViewById(R.id.upgrade_curr_name);
        currValueView = findViewById(R.id.upgrade_curr_value);
        fwNameView = findViewById(R.id.upgrade_fw_name);
        fwValueView = findViewById(R.id.upgrade_fw_value);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public void showReply(UpgradeReply reply) {
        if (reply != null) {
            int forces = reply.getForces();
            // Only 0 and 1 change the flag; any other value keeps whatever the previous call left.
            if (forces == 0) {
                forced = false;
            } else if (forces == 1) {
                forced = true;
            }
            if(forced) {
                btnCancel.setVisibility(View.GONE);
                setCancelable(false);
            } else{
                btnCancel.setVisibility(View.VISIBLE);
                setCancelable(true);
            }
            // Type 1 compares the AppInfoUtils version name with the offered version, type 0 the
            // build id; any other type leaves both rows as they were.
            if (reply.getFirmwareType() == 1) {
                currNameView.setText(getContext().getString(R.string.upgrade_curr));
                currValueView.setText(AppInfoUtils.getVersionName(getContext()));
                fwNameView.setText(getContext().getString(R.string.upgrade_new));
                fwValueView.setText(reply.getVersionName());
            } else if (reply.getFirmwareType() == 0) {
                currNameView.setText(getContext().getString(R.string.upgrade_fw_curr));
                currValueView.setText(AppInfoUtils.getBuildId(getContext()));
                fwNameView.setText(getContext().getString(R.string.upgrade_fw_new));
                fwValueView.setText(reply.getVersionName());
            }

            btnSure.setText(getContext().getString(R.string.upgrade_sure));
            // Resetting the tag to WAIT marks the button as not started, whatever state a previous
            // upgrade left on it.
            btnSure.setTag(UpgradeState.WAIT);
        }
    }
    public void showUpgradeInfo(UpgradeInfo info){
        if(info != null){
           Logger2.log("upgradeinfo:"+info.toString());
            // Here the flag is always set from the info, unlike showReply, which can leave it
            // unchanged.
            forced = info.isForce();
            if(forced) {
                btnCancel.setVisibility(View.GONE);
                setCancelable(false);
            } else{
                btnCancel.setVisibility(View.VISIBLE);
                setCancelable(true);
            }
            // Same choice by package type as showReply: 1 shows the version name, 0 the build id,
            // anything else changes no text.
            if (info.getPacketType() == 1) {
                currNameView.setText(getContext().getString(R.string.upgrade_curr));
                currValueView.setText(AppInfoUtils.getVersionName(getContext()));
                fwNameView.setText(getContext().getString(R.string.upgrade_new));
                fwValueView.setText(info.getVersion());
            } else if (info.getPacketType() == 0) {
                currNameView.setText(getContext().getString(R.string.upgrade_fw_curr));
                currValueView.setText(AppInfoUtils.getBuildId(getContext()));
                fwNameView.setText(getContext().getString(R.string.upgrade_fw_new));
                fwValueView.setText(info.getVersion());
            }

            btnSure.setText(getContext().getString(R.string.uprade_now));
            btnSure.setTag(UpgradeState.WAIT);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm does not dismiss the dialog; the listener decides from the button's tag what to
        // do next.
        if (v.getId() == R.id.upgrade_sure) {
            if (listener != null) {
                listener.onSure(btnSure);
            }
        } else if (v.getId() == R.id.upgrade_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            // Cancel tells the listener first, then closes the dialog.
            dismiss();
        }
    }

    /**
     * Below 100 the button reads the progress label with the percentage, e.g. 42 shows the label
     * then "(42%)", and is tagged DOWNLOADING; 100 or more restores the upgrade-now text and tags
     * it DOWNLOADED.
     */
    public void showProgress(int progress) {
        if (progress < 100) {
            btnSure.setTag(UpgradeState.DOWNLOADING);
            String progressText = getContext().getString(R.string.update_progress) + "(" + progress + "%)";
            btnSure.setText(getContext().getString(R.string.update_progress) + "(" + progress + "%)");
        } else {
            btnSure.setText(getContext().getString(R.string.uprade_now));
            btnSure.setTag(UpgradeState.DOWNLOADED);
        }
    }
    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }
    /**
     * onSure gets the confirm button itself so the caller can read its UpgradeState tag and change
     * its text.
     */
    public interface UpgradeListener {
        void onSure(TextView btnSure);
        void onCancel();
    }

    public enum UpgradeState {
        WAIT, DOWNLOADING, DOWNLOADED
    }
}
