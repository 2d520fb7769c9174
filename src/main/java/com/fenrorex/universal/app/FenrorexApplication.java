/*
 * Builds the application-wide AppComponent when the process starts, then sets up logging and the
 * framework, in that order.
 */
package com.fenrorex.universal.app;

import android.support.multidex.MultiDexApplication;

import com.fenrorex.logger.Logger2;
import com.fenrorex.universal.common.Constant;
import com.fenrorex.universal.dagger.component.AppComponent;
import com.fenrorex.universal.dagger.component.DaggerAppComponent;
import com.fenrorex.universal.dagger.module.AppModule;

public class FenrorexApplication extends MultiDexApplication {

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // The component is built first and kept in a field, so getAppComponent returns null only
        // before onCreate runs; AppModule receives this application.
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
        appComponent.inject(this);
        initLogger();
        Framework.init(this);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    private void initLogger() {
        String path = Constant.PATH_LOGGER;
        // Writes under the tag fenrorex to Constant.PATH_LOGGER on external storage, with
        // methodCount 0, methodOffset 4 and no thread info or border.
        Logger2.tag("fenrorex")
                .showThreadInfo(false)
                .methodCount(0)
                .showBorder(false)
                .methodOffset(4)
                .logDir(path);
    }

}
