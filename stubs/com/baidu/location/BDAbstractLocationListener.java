package com.baidu.location;

/**
 * Stand-in for Baidu LocSDK's location listener (BaiduLBS, not served).
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
