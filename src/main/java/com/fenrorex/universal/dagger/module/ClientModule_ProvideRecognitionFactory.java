/*
 * Adapts ClientModule.provideRecognition to a Factory. Each get() returns Recognition.INSTANCE
 * through the module, and throws NullPointerException if that field is null.
 */
package com.fenrorex.universal.dagger.module;

import com.fenrorex.universal.speech.Recognition;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideRecognitionFactory implements Factory<Recognition> {
    private final ClientModule module;

    public ClientModule_ProvideRecognitionFactory(ClientModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Recognition get() {
        return Preconditions.checkNotNull(
                module.provideRecognition(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Recognition> create(ClientModule module) {
        return new ClientModule_ProvideRecognitionFactory(module);
    }
}
