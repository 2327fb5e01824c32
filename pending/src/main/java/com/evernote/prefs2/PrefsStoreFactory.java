package com.evernote.prefs2;

import android.content.SharedPreferences;

import com.evernote.android.arch.common.util.TimeSource;
import com.evernote.store.StoreProvider;

/**
 * Builds a new PrefsStore on every get(); all three providers are queried each time, so this
 * factory keeps no instance of its own.
 */
public final class PrefsStoreFactory implements j.c.b
{
    private final s.a.a<SharedPreferences> preferencesProvider;

    private final s.a.a<StoreProvider> storeProvider;

    /**
     * Supplies a TimeSource, which is passed as PrefsStore's third argument.
     */
    private final s.a.a<TimeSource> loggerProvider;

    public PrefsStoreFactory(s.a.a<SharedPreferences> preferencesProvider,
                             s.a.a<StoreProvider> storeProvider,
                             s.a.a<TimeSource> loggerProvider)
    {
        this.preferencesProvider = preferencesProvider;
        this.storeProvider = storeProvider;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public Object get()
    {
        SharedPreferences preferences = preferencesProvider.get();
        StoreProvider store = storeProvider.get();
        TimeSource logger = loggerProvider.get();
        return new PrefsStore(preferences, store, logger);
    }
}
