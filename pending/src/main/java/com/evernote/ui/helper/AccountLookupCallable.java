package com.evernote.ui.helper;

import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;

import java.util.concurrent.Callable;

class AccountLookupCallable implements Callable<Integer> {
    final String key;
    AccountLookupCallable(URIBrokerActivity activity, String key) {
        this.key = key;
    }
    @Override
    public Integer call() throws Exception {
        // Looks up key through the default account's note store provider and returns that
        // account's sort key. get() blocks until the lookup completes.
        return com.evernote.client.AccountUtils.getAccountSortKey((Account2) AccountUtils.defaultAccount().getNoteStoreProvider().findByKey(key).get());
    }
}
