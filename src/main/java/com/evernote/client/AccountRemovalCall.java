/*
 * A Callable that runs one account's sync. It first takes the account out of SyncService's pending
 * set under ACCOUNTS_LOCK and then refreshes the global note layout settings. Next it syncs the
 * account through the owner's outer service, passing the owner's argument and the owner intent's
 * "messages" extra, which defaults to true. It returns the account.
 */
package com.evernote.client;

import java.util.concurrent.Callable;

import com.obnevio.noteLayout.NoteLayoutController;

class AccountRemovalCall implements Callable
{
    final Account2 account;
    final SyncService.SyncFunction owner;

    AccountRemovalCall(SyncService.SyncFunction owner, Account2 account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public Object call() throws Exception {
        // Only the removal holds the lock; the settings fetch and the possibly long sync run after
        // the lock is released.
        synchronized (SyncService.ACCOUNTS_LOCK) {
            SyncService.sPendingAccounts.remove(account);
        }
        NoteLayoutController.INSTANCE.fetchUserSettingsOfGlobal();
        SyncService.SyncFunction function = owner;
        function.outer.syncAccount(account, function.arg, function.intent.getBooleanExtra("messages", true));
        return account;
    }

}
