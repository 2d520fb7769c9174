/*
 * Keeps one process-wide Context set by init and reads resources and strings through it. Every
 * getter needs init to have run first, as AsmackConfig.init does.
 */
package com.fenrorex.asmack.util;

import android.content.Context;
import android.content.res.Resources;

public class AppContext {
    private static Context appContext;

    public static Context getContext(){
        return appContext;
    }

    public static Resources getResources2(){
        return getContext().getResources();
    }

    public static String getString3(int id){
        return getResources2().getString(id);
    }

    public static void init(Context context){
        appContext = context;
    }
}
