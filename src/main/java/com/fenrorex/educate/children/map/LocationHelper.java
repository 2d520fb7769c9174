/*
 * Wraps one location SDK client, built in the constructor with an option set that is created on
 * first use, and lets callers register listeners and start or stop periodic location requests. The
 * constructor must run first because every other method uses the client. Start and stop take the
 * same lock, and each checks isStarted, so a repeated start or stop does nothing.
 */
package com.fenrorex.educate.children.map;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位辅助类
 */
public class LocationHelper {

    /**
     * The lock belongs to the instance, so it only serializes calls made on the same helper.
     */
    private Object lock = new Object();
    private LocationClient client = null;
    private LocationClientOption option;

    public LocationHelper(Context mContext) {
        // In a new instance client starts as null, so each helper builds its own client and
        // applies the options from getOption().
        synchronized (lock) {
            if (client == null) {
                client = new LocationClient(mContext);
                client.setLocOption(getOption());
            }
        }
    }

    /**
     * 注册定位监听
     */
    public boolean registerListener(BDAbstractLocationListener mListener) {
        // Returns false only for a null listener; a non-null listener is handed to the client and
        // reported as success.
        boolean isSuccess = false;
        if (mListener != null) {
            client.registerLocationListener(mListener);
            //成功
            isSuccess = true;
        }
        return isSuccess;
    }

    public void unregisterListener(BDAbstractLocationListener mListener) {
        if (mListener != null) {
            client.unRegisterLocationListener(mListener);
        }
    }

    /**
     * 配置定位SDK参数
     */
    public LocationClientOption getOption() {
        // Options are built on the first call and cached in the field, so every later call returns
        // that same object.
        if (option == null) {
            option = new LocationClientOption();
            LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;//设置定位模式：高精度
            option.setLocationMode(tempMode);
            String tempcoor = "bd09ll";//设置返回的定位结果坐标系
            option.setCoorType(tempcoor);
            // 3000 ms, so a started client asks for a location every three seconds until
            // stopLocating.
            int span = 3000;//设置发起定位请求的间隔（毫秒）
            option.setScanSpan(span);
            option.setIsNeedAddress(true);//设置是否需要地址信息
            option.setIsNeedLocationDescribe(false);//设置是否需要地址描述
            option.setNeedDeviceDirect(false);//设置是否需要设备方向结果
            option.setLocationNotify(false);//设置是否当GPS有效时按照1S1次频率输出GPS结果
            option.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位进程
            option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
            option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
            option.SetIgnoreCacheException(false);
            option.setOpenGps(true);//设置是否使用gps
            option.setIsNeedAltitude(false);//设置定位时是否需要海拔信息
        }
        return option;
    }

    /**
     * 开始定位
     */
    public void startLocating() {
        synchronized (lock) {
            // 启动定位
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    /**
     * 停止定位
     */
    public void stopLocating() {
        synchronized (lock) {
            // 停止定位
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }

    /**
     * 判断是否在定位中
     */
    public boolean isLocating() {
        return client.isStarted();
    }

}
