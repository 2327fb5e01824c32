package com.evernote.client;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.util.AccountUtils;

import logging2.Logger2;

/**
 * The linked-notebook sync of the app start: for each usable account it brings the linked notebooks
 * up to date with {@link SyncService#syncLinkedNotebooks}. An account whose sync is queued or runs is
 * skipped (that sync does the linked notebooks too); while this job syncs an account, the account
 * counts as syncing for {@link SyncService} (its waits and state).
 */
public class ClientService extends EvernoteJobIntentService {

    private static final Logger2 LOGGER = Logger2.forClass(ClientService.class);

    /** Queues the job (app start, {@link ClientStartup}). */
    public static void updateIfNecessary() {
        EvernoteJobIntentService.JobEnqueuer.enqueue(ClientService.class,
                new Intent(Evernote.getAppContext(), ClientService.class));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        for (Account2 account : AccountUtils.accountManager().getAccounts()) {
            if (!account.isUsable()) {
                continue;
            }
            synchronized (SyncService.lock) {
                if (SyncService.isSyncing(account)) {
                    LOGGER.info("updateIfNecessary: sync of " + account.getUserId() + " runs, skipped", null);
                    continue;
                }
                SyncService.syncingAccounts.add(account);
            }
            try {
                EvernoteSession session = EvernoteService.getSessionForAccount(account);
                NoteStoreConnection connection = session.getSyncConnection();
                try {
                    SyncService.syncLinkedNotebooks(account, true, true, session, connection);
                } finally {
                    connection.release();
                }
            } catch (Exception e) {
                LOGGER.error("linked notebook sync failed for " + account.getUserId(), e);
            } finally {
                synchronized (SyncService.lock) {
                    SyncService.syncingAccounts.remove(account);
                    SyncService.lock.notifyAll();
                }
            }
        }
    }
}
