/*
 * Dagger factory that, on each get, builds a new ContextConsumer from the Context the provider
 * supplies at that moment.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextProviderFactory implements Factory {
    private final Provider<Context> contextProvider;

    public ContextProviderFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return new ContextConsumer(contextProvider.get());
    }
}
