package com.evernote.sync;

import app.auth.rpc.UserStoreClient;

import com.evernote.client.Account2;

import fs.Scheduler;

import ss.a_2;

/**
 * Each get() builds a new AccountInfo2 from values read from the three providers at that moment.
 */
public final class CommonGridInitializer implements nr.b_2 {
    private final a_2<UserStoreClient> storeProvider;
    private final a_2<Account2> accountProvider;
    private final a_2<Scheduler> serviceProvider;

    public CommonGridInitializer(a_2<UserStoreClient> storeProvider, a_2<Account2> accountProvider, a_2<Scheduler> serviceProvider) {
        this.storeProvider = storeProvider;
        this.accountProvider = accountProvider;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public Object get() {
        return new AccountInfo2(this.storeProvider.get(), this.accountProvider.get(), this.serviceProvider.get());
    }
}
