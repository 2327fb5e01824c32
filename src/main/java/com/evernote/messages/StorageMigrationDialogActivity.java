/*
 * Shows a dialog for the current storage migration status and keeps it in step with
 * StorageMigrationJob. The nested producer checks on activity trigger points whether one of four
 * NOTIFY statuses is pending, and if so launches this activity in a new task. Its updateStatus
 * retires the message card once migration is disabled or done. While the activity is started, a
 * status listener reruns updateUi on the UI thread, and updateUi builds the title, message and
 * buttons from the live status, then records it in currentStatus. Dismissing moves a NOTIFY status
 * to its settled counterpart, which wantToShow no longer accepts, and then resets the card to
 * NOT_SHOWN.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.Account2;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.StorageMigrationJob.MigrationStatus;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.R;

import logging2.Logger2;

public class StorageMigrationDialogActivity extends MaterialDialogActivity {

    protected static final Logger2 LOGGER = Logger2.forClass(StorageMigrationDialogActivity.class);

    /**
     * The status the dialog is showing. updateUi assigns it only after it renders a showable
     * status, and dismissDialog reads it to choose the status transition. It stays null until the
     * first successful render, and while it is null, dismissal changes no migration status.
     */
    private MigrationStatus currentStatus;

    /**
     * Registered in onStart and removed in onStop, so updates arrive only while the activity is
     * started. runOnUiThread moves the view work in updateUi onto the UI thread, whatever thread
     * reports the change.
     */
    protected StorageMigrationJob.MigrationStatusListener memoryStateListener = new StorageMigrationJob.MigrationStatusListener() {
        @Override
        public void onMigrationStatusChanged(MigrationStatus oldStatus, final MigrationStatus newStatus) {
            LOGGER.debug("Memory State Preference Changed old: " + oldStatus.name() + " new: " + newStatus.name(), null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUi();
                }
            });
        }
    };

    /**
     * Trigger that decides when to launch this dialog activity. It reads the migration status
     * fresh from StorageMigrationJob on every call.
     */
    public static class StorageMigrationProducer implements MessageTrigger {

        @Override
        public boolean wantToShow(Context context, Account2 account, TriggerPoint triggerPoint) {

            // Only activity trigger points qualify. Any other trigger point returns false before
            // the status is read.
            if (!ACTIVITY_TRIGGERS.contains(triggerPoint)) {
                return false;
            }

            MigrationStatus status = StorageMigrationJob.getMigrationStatus();

            // True only for the four NOTIFY statuses, which are exactly the statuses updateUi can
            // render. A null or any other status means there is nothing to show.
            return status != null && (status == MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY ||
                    status == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY ||
                    status == MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY ||
                    status == MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY);
        }

        /**
         * Android requires FLAG_ACTIVITY_NEW_TASK when the context passed in is not an Activity.
         * The method always returns true after starting the activity.
         */
        @Override
        public boolean showDialog(Context context, Account2 account, MessageCard.CardShowContext.CardShowInfo cardShowInfo) {
            // Launch new activity
            context.startActivity(new Intent(context, StorageMigrationDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        /**
         * Keeps the card state in line with the job. DISABLED or DONE retire the card with
         * DISMISSED_FOREVER. Any other non-null status resets it to NOT_SHOWN, so wantToShow can
         * offer it again. A null status leaves the card state unchanged.
         */
        @Override
        public void updateStatus(MessageManager mgr, Account2 account, MessageCard.CardKey cardKey, Context appContext) {
            MigrationStatus status = StorageMigrationJob.getMigrationStatus();
            if (status == null) {
                return;
            }
            switch (status) {
                case MIGRATION_STATUS_DISABLED:
                case MIGRATION_STATUS_DONE:
                    MessageManager.getInstance().setMessageState(MessageCard.CardShowContext.STORAGE_MIGRATION_DIALOG, MessageCard.CardState.DISMISSED_FOREVER, false);
                    break;
                default:
                    MessageManager.getInstance().setMessageState(MessageCard.CardShowContext.STORAGE_MIGRATION_DIALOG, MessageCard.CardState.NOT_SHOWN, false);
                    break;
            }
        }
    }

    @Override
    public MessageCard.CardShowContext getDismissEvent() {
        return MessageCard.CardShowContext.STORAGE_MIGRATION_DIALOG;
    }

    /**
     * Before closing, moves the rendered NOTIFY status to its settled form, passing currentStatus
     * as the from-status. For example, REJECTED_DIRTY_NOTIFY becomes REJECTED_DIRTY, so the
     * producer stops asking to show it. Statuses without a case are left unchanged.
     */
    @Override
    protected void dismissDialog() {

        // reset this notification status to the corresponding dismissed status
        if (currentStatus != null) {
            switch (currentStatus) {
                case MIGRATION_STATUS_UNREJECTED_NOTIFY:
                    StorageMigrationJob.changeMigrationStatus(currentStatus, MigrationStatus.MIGRATION_STATUS_MANUAL_READY);
                    break;
                case MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY:
                    StorageMigrationJob.changeMigrationStatus(currentStatus, MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY);
                    break;
                case MIGRATION_STATUS_REJECTED_NOTIFY:
                    StorageMigrationJob.changeMigrationStatus(currentStatus, MigrationStatus.MIGRATION_STATUS_REJECTED);
                    break;
                case MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY:
                    StorageMigrationJob.changeMigrationStatus(currentStatus, MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS);
                    break;
            }
        }

        // After the dialog closes, the card goes back to NOT_SHOWN, so later displays depend on
        // the status and the producer again.
        super.dismissDialog();
        MessageManager.getInstance().setMessageState(MessageCard.CardShowContext.STORAGE_MIGRATION_DIALOG, MessageCard.CardState.NOT_SHOWN, false);
    }

    /**
     * Reads the live status from the job rather than currentStatus, so it reflects changes
     * reported by the listener or by a new intent. Each NOTIFY case sets its own text and buttons
     * and records one tracking event. For example, RESYNC_IN_PROGRESS_NOTIFY shows the
     * could-not-move title with the interrupted-sync message and logs "dialog_resync_in_progress".
     */
    protected void updateUi() {
        resetViews();

        MigrationStatus status = StorageMigrationJob.getMigrationStatus();
        LOGGER.debug("updateUI status: " + (status == null ? null : status.name()), null);

        // no state -- weird
        if (status == null) {
            // If an earlier render set currentStatus, this dismissal still settles that older
            // status.
            dismissDialog();
            return;
        }
        //
        //  Update dialog based on status
        //
        switch (status) {
            case MIGRATION_STATUS_UNREJECTED_NOTIFY:
                setDialogTitle(R.string.checking_memory_success_title);
                setMessage(R.string.checking_memory_success_message);
                setPositiveButton(R.string.got_it, new MaterialDialogActivity.DismissClickListener());
                StorageMigrationJob.trackEvent("dialog_success");
                break;
            case MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY:
                setDialogTitle(R.string.sync_required_title);
                setMessage(R.string.sync_required_message);
                setPositiveButton(R.string.sync_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses first, which settles REJECTED_DIRTY_NOTIFY to REJECTED_DIRTY,
                        // and only then starts the sync.
                        dismissDialog();
                        StorageMigrationJob.startSync();
                    }
                });
                setNegativeButton(R.string.try_again_later, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing settles the status to REJECTED_DIRTY, so the dialog is not
                        // offered again for this event.
                        dismissDialog();
                    }
                });
                StorageMigrationJob.trackEvent("dialog_sync_required");
                break;
            case MIGRATION_STATUS_REJECTED_NOTIFY:
                setDialogTitle(R.string.could_not_move_title);
                setMessage(R.string.could_not_move_message);
                setPositiveButton(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the learn-more URI in WebActivity, then dismisses, which settles
                        // the status to REJECTED.
                        startActivity(WebActivity.createUriIntent(StorageMigrationDialogActivity.this, StorageMigrationJob.getLearnMoreUri()));
                        dismissDialog();
                    }
                });
                setNegativeButton(R.string.dismiss, new MaterialDialogActivity.DismissClickListener());
                StorageMigrationJob.trackEvent("dialog_rejected");
                break;
            case MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY:
                setDialogTitle(R.string.could_not_move_title);
                setMessage(R.string.could_not_move_sync_interrupted_message);
                setPositiveButton(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same flow as the rejected case, except that dismissing settles the
                        // status to RESYNC_IN_PROGRESS.
                        startActivity(WebActivity.createUriIntent(StorageMigrationDialogActivity.this, StorageMigrationJob.getLearnMoreUri()));
                        dismissDialog();
                    }
                });
                setNegativeButton(R.string.dismiss, new MaterialDialogActivity.DismissClickListener());
                StorageMigrationJob.trackEvent("dialog_resync_in_progress");
                break;
            default:
                LOGGER.info("Not in a state where we should show the storage migration dialog, finishing", null);
                // Returns before currentStatus is updated, so dismissDialog settles whatever
                // status was rendered earlier, if any.
                dismissDialog();
                return;
        }
        // Recorded only after a successful render, so dismissDialog settles the status the user
        // actually saw.
        currentStatus = status;
    }

    //
    // Implement lifecycle hooks from Activity
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When Android delivers a new intent to this existing instance, the dialog is rebuilt from the
     * current status instead of keeping its old content.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOGGER.info("onNewIntent", null);
        updateUi();
    }

    /**
     * The listener is registered before the first render, so any status change after this point
     * triggers another updateUi.
     */
    @Override
    protected void onStart() {
        super.onStart();
        StorageMigrationJob.addMigrationStatusListener(memoryStateListener);
        updateUi();

    }

    @Override
    protected void onStop() {
        super.onStop();
        StorageMigrationJob.removeMigrationStatusListener(memoryStateListener);
    }

}
