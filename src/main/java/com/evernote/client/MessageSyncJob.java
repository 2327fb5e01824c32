/*
 * Background job that starts the send-message action of MessageSyncService for the account in its
 * extras, falling back to the active or default account.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.util.AccountUtils;

import logging2.Logger2;

/**
 * background job that sends pending messages
 *
 */
public class MessageSyncJob extends Job {

    static {
        Logger2.forTag("MessageSyncJob");
    }

    @Override
    @NonNull
    protected Job.Result onRunJob(Job.Params params) {
        Account2 account = AccountUtils.accountManager().getAccountFromExtras(params.getExtras());
        if (account == null) {
            account = AccountUtils.accountManager().getActiveAccountOrDefault();
        }
        MessageSyncService.startAction(account, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
        // SUCCESS is returned whenever startAction returns without throwing.
        return Job.Result.SUCCESS;
    }
}
