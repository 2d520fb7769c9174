/*
 * Implements AppComponent by reading both accessors from AppModule through factories wrapped in
 * DoubleCheck. Each value is therefore taken from the module once and reused on later calls. An
 * AppModule must be passed to the Builder before build(), and build() runs initialize, which
 * creates the two providers.
 */
package com.fenrorex.universal.dagger.component;

import android.app.Application;
import android.content.Context;

import com.fenrorex.universal.dagger.module.AppModule;
import com.fenrorex.universal.dagger.module.AppModule_ProvideApplicationFactory;
import com.fenrorex.universal.dagger.module.AppModule_ProvideContextFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
    private Provider<Application> applicationProvider;
    private Provider<Context> contextProvider;

    private DaggerAppComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // DoubleCheck keeps the first result, so every application() call returns that same
        // object.
        this.applicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));

        this.contextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    }

    @Override
    public Application application() {
        return applicationProvider.get();
    }

    @Override
    public Context context() {
        return contextProvider.get();
    }

    @Override
    public void inject(Application application) {
        MembersInjectors.noOp().injectMembers(application);
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        public AppComponent build() {
            // This check fails fast here instead of leaving the factories to fail later with a
            // null module.
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        public Builder appModule(AppModule appModule) {
            // checkNotNull throws NullPointerException on null, so a null module is rejected at
            // this call and never reaches build().
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }
}
