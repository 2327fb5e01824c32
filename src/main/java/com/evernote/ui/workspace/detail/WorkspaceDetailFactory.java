/*
 * Dagger factory that builds a WorkspaceDashboardPrefetcher from five injected providers. The
 * constructor only stores the providers. Each get() call asks every provider for a value and
 * passes the values in a fixed order to a new prefetcher, so every call yields a separate
 * instance.
 */
package com.evernote.ui.workspace.detail;

import com.evernote.client.AccountManager2;
import com.evernote.util.AuthCookieHelper;
import com.evernote.util.FeatureGate;

import app.util6.Clock;
import app.util6.UuidSource;

public final class WorkspaceDetailFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AccountManager2> accountManagerProvider;
    private final javax.inject.Provider<AuthCookieHelper> authCookieHelperProvider;
    private final javax.inject.Provider<Clock> clockProvider;
    private final javax.inject.Provider<UuidSource> uuidSourceProvider;
    private final javax.inject.Provider<FeatureGate> workspaceSettingProvider;

    /**
     * Stores the providers without calling them, so no dependency is created until get() runs.
     */
    public WorkspaceDetailFactory(javax.inject.Provider<AccountManager2> provider, javax.inject.Provider<AuthCookieHelper> provider2, javax.inject.Provider<Clock> provider3, javax.inject.Provider<UuidSource> provider4, javax.inject.Provider<FeatureGate> provider5) {
        this.accountManagerProvider = provider;
        this.authCookieHelperProvider = provider2;
        this.clockProvider = provider3;
        this.uuidSourceProvider = provider4;
        this.workspaceSettingProvider = provider5;
    }

    @Override
    public Object get() {
        // Argument order (account manager, cookie helper, clock, UUID source, feature gate) must
        // match the prefetcher constructor.
        return new WorkspaceDashboardPrefetcher(this.accountManagerProvider.get(), this.authCookieHelperProvider.get(), this.clockProvider.get(), this.uuidSourceProvider.get(), this.workspaceSettingProvider.get());
    }
}
