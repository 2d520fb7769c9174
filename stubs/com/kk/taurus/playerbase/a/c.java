package com.kk.taurus.playerbase.a;

import android.content.Context;

/**
 * Stand-in for PlayerBase's PlayerLibrary (com.kk.taurus.playerbase, not served): a(context)
 * (init) keeps the application context for the players.
 */
public class c {

    private static Context appContext;

    public static void a(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
