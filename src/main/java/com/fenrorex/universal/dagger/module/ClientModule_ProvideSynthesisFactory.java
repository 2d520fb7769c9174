/*
 * Adapts ClientModule.provideSynthesis to a Factory. Each get() returns Synthesis.INSTANCE through
 * the module, and throws NullPointerException if that field is null.
 */
package com.fenrorex.universal.dagger.module;

import com.fenrorex.universal.speech.Synthesis;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideSynthesisFactory implements Factory<Synthesis> {
    private final ClientModule module;

    public ClientModule_ProvideSynthesisFactory(ClientModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Synthesis get() {
        return Preconditions.checkNotNull(
                module.provideSynthesis(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Synthesis> create(ClientModule module) {
        return new ClientModule_ProvideSynthesisFactory(module);
    }
}
