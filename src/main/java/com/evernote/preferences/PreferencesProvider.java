/*
 * Dagger factory that builds a new PreferenceCleaner on each get call, taking a Context and an
 * AccountManager2 from the two injected providers at that moment rather than at construction time.
 */
package com.evernote.preferences;

import android.content.Context;

import account.AccountManager2;

public final class PreferencesProvider implements dagger.internal.Factory {
    private final javax.inject.Provider<Context> contextProvider;

    private final javax.inject.Provider<AccountManager2> preferencesProvider;

    public PreferencesProvider(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AccountManager2> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    }

    @Override
    public Object get() {
        return new PreferenceCleaner(this.contextProvider.get(), this.preferencesProvider.get());
    }
}
