// Stand-in for Nuance's Dragon toolkit (com.nuance.dragon.toolkit, renamed in the tree; not served
// by any registry): ContextProvider, the application context the toolkit keeps.
package com.ixnotec.dragon.toolkit.util;

import android.content.Context;

public class ContextProvider {
    public final Context context;

    private ContextProvider(Context context) {
        this.context = context;
    }

    public static ContextProvider create(Context context) {
        return new ContextProvider(context.getApplicationContext());
    }
}
