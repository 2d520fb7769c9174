/*
 * Declares the view and model roles for the Bluetooth settings screen. MainSettingBleActivity
 * implements BleView, BlePresenter implements BleModel, and ScanCallback is the type a model
 * receives when a scan is requested.
 */
package com.fenrorex.settings.activity.bluetooth;

import android.support.v7.widget.RecyclerView;

import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.universal.mvp.IModel;
import com.fenrorex.universal.mvp.IView;

public interface BleContract {


    /**
     * Besides visibility control, it exposes the match and A2DP flags as getter and setter pairs
     * so both can be read and reset through the view.
     */
    interface BleView extends IView {

        BaseSettingsActivity getActivity();

        void setDetectionChecked(boolean checked);

        RecyclerView getContentRecycler();

        void setContentVisible(boolean visible);

        RecyclerView getBindRecycler();

        void setMatchFlag(boolean matchFlag);

        void showBindTitle();

        void setA2dpFlag(boolean a2dpFlag);

        void hideBindTitle();

        void showNormalTitle();

        boolean isMatchFlag();

        boolean isA2dpFlag();
    }

    interface BleModel extends IModel {

        void getScanBleDevice(ScanCallback callback);
    }

    /**
     * Declares no methods, so it only types the object handed to getScanBleDevice.
     */
    interface ScanCallback {

    }

}
