/*
 * Adapts ClientModule.provideRecorder to a Factory. Each get() returns Recorder.INSTANCE through
 * the module, and throws NullPointerException if that field is null.
 */
package com.fenrorex.universal.dagger.module;

import com.fenrorex.universal.record.Recorder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideRecorderFactory implements Factory<Recorder> {
    private final ClientModule module;

    public ClientModule_ProvideRecorderFactory(ClientModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Recorder get() {
        return Preconditions.checkNotNull(
                module.provideRecorder(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Recorder> create(ClientModule module) {
        return new ClientModule_ProvideRecorderFactory(module);
    }
}
