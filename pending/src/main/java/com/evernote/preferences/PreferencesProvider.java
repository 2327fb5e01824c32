package com.evernote.preferences;

import android.content.Context;

import account.AccountManager2;

/**
 * Each get builds a new PreferenceCleaner from the current Context and the AccountManager2
 * supplied by preferencesProvider.
 */
public final class PreferencesProvider implements inject.Provider {
    private final provide.Provider<Context> contextProvider;

    private final provide.Provider<AccountManager2> preferencesProvider;

    public PreferencesProvider(provide.Provider<Context> contextProvider, provide.Provider<AccountManager2> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    }

    @Override
    public Object get() {
        return new PreferenceCleaner(this.contextProvider.get(), this.preferencesProvider.get());
    }
}
