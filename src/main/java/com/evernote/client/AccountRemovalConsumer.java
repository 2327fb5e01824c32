/*
 * Drops the account from SyncService.syncingAccounts and posts AccountSyncCompleted, both inside
 * SyncService.lock so lock holders see both steps together.
 */
package com.evernote.client;

class AccountRemovalConsumer implements io.reactivex.functions.Consumer<Account2> {
    AccountRemovalConsumer(SyncService.SyncTask syncTask) {}

    @Override
    public void accept(Account2 account) throws Exception {
        synchronized (SyncService.lock) {
            SyncService.syncingAccounts.remove(account);
            SyncService.postEvent(new SyncEvent2.AccountSyncCompleted(account), false);
        }
    }
}
