/*
 * Adapts ClientModule.provideLanguages to a Factory. Each get() runs provideLanguages again, which
 * consults ConfigUtils with the module's Context, and a null array throws NullPointerException
 * with a fixed message.
 */
package com.fenrorex.universal.dagger.module;

import android.util.SparseArray;

import com.fenrorex.universal.entity.language.Language;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideLanguagesFactory implements Factory<SparseArray<Language>> {
    private final ClientModule module;

    public ClientModule_ProvideLanguagesFactory(ClientModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public SparseArray<Language> get() {
        return Preconditions.checkNotNull(
                module.provideLanguages(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SparseArray<Language>> create(ClientModule module) {
        return new ClientModule_ProvideLanguagesFactory(module);
    }
}
