package com.evernote.ui.helper;

import android.content.Intent;

import com.evernote.client.Account2;
import com.evernote.client.SyncEvent2;
import com.evernote.client.SyncService;
import com.evernote.util.AccountUtils;

/**
 * Reads the sync status a sync broadcast carries and stores it for the broadcast's account, as the sync event that sent
 * it states it (SYNC_STARTED, SYNC_DONE, SYNC_ERROR); other broadcasts carry no sync status.
 */
public class AudioFileHelper {

    private AudioFileHelper() {
    }

    public static void handleSyncStatus(Intent intent) {
        Account2 account = AccountUtils.accountManager().getAccountFromIntent(intent);
        if (account == null) {
            return;
        }
        SyncEvent2.HasProgress event;
        long timeFinished = intent.getLongExtra("time_finished", System.currentTimeMillis());
        boolean offlineSearchableChanges = intent.getBooleanExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", false);
        boolean lowMemory = intent.getBooleanExtra("EXTRA_LOW_MEMORY", false);
        int emptyTrashCount = intent.getIntExtra("EXTRA_EMPTY_TRASH_COUNT", -1);
        if ("com.obnevio.action.SYNC_STARTED".equals(intent.getAction())) {
            event = new SyncEvent2.SyncStarted(account);
        } else if ("com.obnevio.action.SYNC_DONE".equals(intent.getAction())) {
            SyncService.SyncOptionSource syncType = intent.hasExtra("sync_type")
                    ? SyncService.SyncOptionSource.values()[intent.getIntExtra("sync_type", 0)] : null;
            event = new SyncEvent2.SyncDone(account, intent.getIntExtra("usn", 0), intent.getBooleanExtra("success", false),
                    syncType, timeFinished, offlineSearchableChanges, lowMemory, emptyTrashCount);
        } else if ("com.obnevio.action.SYNC_ERROR".equals(intent.getAction())) {
            event = new SyncEvent2.SyncError(account, intent.getStringExtra("message"), intent.getStringExtra("type"),
                    timeFinished, offlineSearchableChanges, lowMemory, intent.getStringExtra("source"), emptyTrashCount,
                    intent.getStringExtra("linked_notebook_guid"));
        } else {
            return;
        }
        account.getAccountInfo().updateSyncStatus(event.getProgress());
    }
}
