package com.kk.taurus.playerbase.a;

/**
 * Stand-in for PlayerBase's PlayerConfig (com.kk.taurus.playerbase, not served), under the name
 * its callers write: a(boolean) (setUseDefaultNetworkEventProducer) asks the video views to watch
 * the network and report when it is lost.
 */
public class b {

    private static boolean useDefaultNetworkEventProducer;

    public static void a(boolean use) {
        useDefaultNetworkEventProducer = use;
    }

    public static boolean isUseDefaultNetworkEventProducer() {
        return useDefaultNetworkEventProducer;
    }
}
