/*
 * Background job that starts the polling-sync action of MessageSyncService for the account in its
 * extras, falling back to the active or default account.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.util.AccountUtils;

import logging2.Logger2;

/**
 * polling background sync job
 *
 */
public class MessagePollSyncJob extends Job {

    static {
        Logger2.forTag("MessagePollSyncJob");
    }

    @Override
    @NonNull
    protected Job.Result onRunJob(Job.Params params) {
        Account2 account = AccountUtils.accountManager().getAccountFromExtras(params.getExtras());
        if (account == null) {
            account = AccountUtils.accountManager().getActiveAccountOrDefault();
        }
        MessageSyncService.startAction(account, "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION", null);
        // SUCCESS is returned whenever startAction returns without throwing.
        return Job.Result.SUCCESS;
    }
}
