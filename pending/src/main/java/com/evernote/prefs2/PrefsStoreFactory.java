/*
 * Dagger factory that builds a new PrefsStore from a SharedPreferences, a StoreProvider and a
 * TimeSource each time get() is called. Each dependency comes from its provider at call time and
 * is passed straight to the constructor.
 */
package com.evernote.prefs2;

import android.content.SharedPreferences;

import com.evernote.android.arch.common.util.TimeSource;
import com.evernote.store.StoreProvider;

public final class PrefsStoreFactory implements dagger.internal.Factory
{
    private final javax.inject.Provider<SharedPreferences> preferencesProvider;

    private final javax.inject.Provider<StoreProvider> storeProvider;

    /**
     * Supplies the TimeSource that becomes PrefsStore's third constructor argument.
     */
    private final javax.inject.Provider<TimeSource> loggerProvider;

    public PrefsStoreFactory(javax.inject.Provider<SharedPreferences> preferencesProvider,
                             javax.inject.Provider<StoreProvider> storeProvider,
                             javax.inject.Provider<TimeSource> loggerProvider)
    {
        this.preferencesProvider = preferencesProvider;
        this.storeProvider = storeProvider;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public Object get()
    {
        // The providers are queried on every get(), not at construction, so each call may receive
        // different dependency instances.
        SharedPreferences preferences = preferencesProvider.get();
        StoreProvider store = storeProvider.get();
        TimeSource logger = loggerProvider.get();
        return new PrefsStore(preferences, store, logger);
    }
}
