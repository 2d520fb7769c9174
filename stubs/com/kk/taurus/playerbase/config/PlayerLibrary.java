package com.kk.taurus.playerbase.config;

import android.content.Context;

/**
 * Stand-in for PlayerBase's PlayerLibrary (com.kk.taurus.playerbase, not served): init keeps the application context for the players.
 */
public class PlayerLibrary {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
