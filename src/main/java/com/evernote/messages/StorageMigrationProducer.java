/*
 * Message trigger that accepts the MANUAL_READY, REJECTED_DIRTY_NOTIFY, REJECTED_NOTIFY and
 * MANUAL_SUCCESS statuses. Unlike the producer nested in StorageMigrationDialogActivity, it
 * ignores the trigger point. Its showDialog launches nothing and returns false.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.client.Account2;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.StorageMigrationJob.MigrationStatus;

public class StorageMigrationProducer implements MessageTrigger {

    @Override
    public boolean wantToShow(Context context, Account2 account, TriggerPoint triggerPoint) {
        MigrationStatus status = StorageMigrationJob.getMigrationStatus();

        // A null status gives false.
        return status != null &&
                (status == MigrationStatus.MIGRATION_STATUS_MANUAL_READY ||
                status == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY ||
                status == MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY ||
                status == MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS);
    }

    @Override
    public boolean showDialog(Context context, Account2 account, MessageCard.CardShowContext.CardShowInfo cardShowInfo) {
        return false;
    }

    @Override
    public void updateStatus(MessageManager mgr, Account2 account, MessageCard.CardKey cardKey, Context appContext) {
        // not used
    }

}
