/*
 * Binds AccessPoint items to rows of the wifi_item layout through BaseQuickAdapter. Each row shows
 * the network name, a connection-state icon and a signal icon chosen by whether the network is
 * open or secured. Binding also writes the derived connectState back into the AccessPoint, and
 * that stored value decides the icon when the point has no WifiInfo. Every item in the data list
 * must be an AccessPoint.
 */
package com.fenrorex.settings.utils.wifi;

import android.net.wifi.WifiInfo;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.R;

import java.util.List;

public class WiFiAdapter extends BaseQuickAdapter {
    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // A non-AccessPoint item throws ClassCastException here.
        final AccessPoint ap = (AccessPoint) item;
        bindAccessPoint(holder, ap);
    }

    /**
     * @param data 列表数据
     */
    public WiFiAdapter(@Nullable List data) {
        super(R.layout.wifi_item, data);

    }

    protected void bindAccessPoint(BaseViewHolder holder, AccessPoint ap) {
        ImageView stateIcon = holder.getView(R.id.item_img_con_state);
        ImageView wifiLevel = holder.getView(R.id.item_img_wifi_level);
        ImageView wifiItemImg = holder.getView(R.id.wifi_item_img3);
        holder.setText(R.id.item_name, ap.ssid);
        final WifiInfo info = ap.getWifiInfo();
        if (info != null) {
            // The row counts as this point's connection only when its SSID equals the
            // quote-stripped SSID of its WifiInfo.
            if (ap.ssid != null && ap.ssid.equals(AccessPoint.stripQuotes(info.getSSID()))) {
                if (ap.getNetworkInfo() != null && ap.getNetworkInfo().isConnectedOrConnecting()) {
                    if (ap.getNetworkInfo().isConnected()) {//已连接
                        stateIcon.setImageResource(R.mipmap.settings_btn_sure_orange);
                        stateIcon.setVisibility(View.VISIBLE);
                        wifiItemImg.setVisibility(View.VISIBLE);
                        ap.connectState = ap.state_connected;
                    } else {//正在连接中
                        // The loading icon is set on every bind, since a recycled row may have
                        // shown another entry.
                        Logger2.log("state state_connecting");
                        stateIcon.setImageResource(R.drawable.wifi_load_bg);
                        stateIcon.setVisibility(View.VISIBLE);
                        wifiItemImg.setVisibility(View.GONE);
                        ap.connectState = ap.state_connecting;
                    }
                } else {
                    stateIcon.setVisibility(View.INVISIBLE);
                    ap.connectState = ap.state_no_connecting;
                }
            } else {//未连接
                stateIcon.setVisibility(View.INVISIBLE);
                ap.connectState = ap.state_no_connecting;
            }
        } else {
            // Without a WifiInfo, a point already marked as connecting keeps showing the loading
            // icon and keeps that state. It stays that way until a later bind finds a WifiInfo, or
            // its connectState is changed elsewhere.
            if (ap.connectState != ap.state_connecting) {
                stateIcon.setVisibility(View.INVISIBLE);
                ap.connectState = ap.state_no_connecting;
            } else {
                Logger2.log("connecting wifi first:" + ap.ssid);
                stateIcon.setImageResource(R.drawable.wifi_load_bg);
                stateIcon.setVisibility(View.VISIBLE);
            }
        }

        // Open networks get the plain signal drawable and secured ones the padlock variant.
        if (ap.security == AccessPoint.security_none) {
            wifiLevel.setImageResource(R.drawable.wifi_rssi_nopwd);
            // The image level is the absolute RSSI, so -65 dBm gives level 65. An entry with no
            // reading passes Integer.MAX_VALUE through unchanged.
            wifiLevel.setImageLevel(Math.abs(ap.getRssi()));
        } else {
            wifiLevel.setImageResource(R.drawable.wifi_rssi_pwd);
            wifiLevel.setImageLevel(Math.abs(ap.getRssi()));
        }
    }

}
