/*
 * Empties the trash in the background. It pauses sync, records an empty-trash maintenance task on
 * the account info, then re-enables sync, runs it, and tracks that the trash was emptied.
 */
package com.evernote.asynctask;

import androidx.fragment.app.Fragment;

import com.evernote.deletion.DeletionTracker;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import logging2.Logger2;

public class EmptyTrashAsyncTask extends ProgressAsyncTask<Void, Void, Void> {
    protected static final Logger2 LOG = Logger2.forClass(EmptyTrashAsyncTask.class);
    private final Account2 account;

    public EmptyTrashAsyncTask(Account2 account, Fragment fragment) {
        super(fragment);
        this.account = account;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // An unusable account ends the task at once, without touching sync or the maintenance
        // task.
        if (!account.isUsable()) {
            LOG.error("Account is not logged in", null);
            return null;
        }

        try {
            EvernoteService.disableAndStopSync();
            LOG.info("Sync disabled", null);
            account.getAccountInfo().setMaintenanceTask(AccountInfo2.MaintenanceTask.EMPTY_TRASH);
        } finally {
            EvernoteService.syncAfterImport("ExpungeNoteAsyncTask");
            LOG.info("Sync enabled", null);
            SyncService.runSync();
            LOG.info("Sync finished", null);
            DeletionTracker.trackTrashEmptied();
        }
        return null;
    }
}
