/*
 * Keeps the Application passed in at construction and supplies it, or its application context, to
 * the component's factories.
 */
package com.fenrorex.universal.dagger.module;

import android.app.Application;
import android.content.Context;

public class AppModule {

    private Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /**
     * 提供Application
     */
    public Application provideApplication() {
        return application;
    }

    public Context provideContext() {
        return application.getApplicationContext();
    }

}
