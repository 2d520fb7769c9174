/*
 * Declares the app-wide graph: injecting an Application and handing out its Application and
 * Context.
 */
package com.fenrorex.universal.dagger.component;

import android.app.Application;
import android.content.Context;

/**
 * 负责管理各个module
 */
public interface AppComponent {
    void inject(Application application);

    Application application();

    Context context();
}
