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
        // Looks up the account holding notebook key through the default account's note store
        // provider and returns that account's sort key (the default account's when none holds it).
        // Blocks until the lookup completes.
        return com.evernote.client.AccountUtils.getAccountSortKey(AccountUtils.defaultAccount().getNoteStoreProvider().getAccountsForNotebook(key).blockingFirst(AccountUtils.defaultAccount()));
    }
}
