package com.kk.taurus.playerbase.config;

/**
 * Stand-in for PlayerBase's PlayerConfig (com.kk.taurus.playerbase, not served):
 * setUseDefaultNetworkEventProducer asks the video views to watch the network and report when it
 * is lost.
 */
public class PlayerConfig {

    private static boolean useDefaultNetworkEventProducer;

    public static void setUseDefaultNetworkEventProducer(boolean use) {
        useDefaultNetworkEventProducer = use;
    }

    public static boolean isUseDefaultNetworkEventProducer() {
        return useDefaultNetworkEventProducer;
    }
}
