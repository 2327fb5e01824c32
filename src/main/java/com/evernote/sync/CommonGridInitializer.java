/*
 * Dagger factory that turns three injected providers into a TemporaryTokenSource, resolving the
 * UserStoreClient, Account2 and Scheduler afresh each time instead of holding built instances.
 */
package com.evernote.sync;

import app.auth.rpc.UserStoreClient;

import com.evernote.client.Account2;

import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Each get() builds a new TemporaryTokenSource from values read from the three providers at that moment.
 */
public final class CommonGridInitializer implements dagger.internal.Factory {
    private final Provider<UserStoreClient> storeProvider;
    private final Provider<Account2> accountProvider;
    private final Provider<Scheduler> serviceProvider;

    public CommonGridInitializer(Provider<UserStoreClient> storeProvider, Provider<Account2> accountProvider, Provider<Scheduler> serviceProvider) {
        this.storeProvider = storeProvider;
        this.accountProvider = accountProvider;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public Object get() {
        // Arguments are passed in the order store, account, scheduler. The return type is Object,
        // so callers cast the result to TemporaryTokenSource.
        return new TemporaryTokenSource(this.storeProvider.get(), this.accountProvider.get(), this.serviceProvider.get());
    }
}
