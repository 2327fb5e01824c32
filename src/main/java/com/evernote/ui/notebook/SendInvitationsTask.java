/*
 * Builds one email invitation per address with the chosen privilege and the sender's user id, then
 * sends them all with the typed message in a single request. Any entry in the result's error list
 * counts as failure. On success the UI thread tracks the event, shows a toast, requests a manual
 * sync, and finishes the activity with EXTRA_UPDATE_SETTINGS set. Dialogs are dismissed in every
 * case, and a failure shows dialog 1283.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.content.Intent;

import app.model2.EmailInvitation;
import app.model2.NotebookKey;
import app.model2.ShareResult;
import app.image.IdentityType;
import app.image.RecipientIdentity;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

class SendInvitationsTask implements Runnable {
    final NotebookShareActivity activity;

    SendInvitationsTask(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Exception error = null;

        try {
            // A single NotebookKey collects every invitation; its notebook guid is filled in by
            // createInvitations.
            NotebookKey notebookInvitation = new NotebookKey();

            // Create email invitations
            for (String email : activity.emailAddresses) {
                EmailInvitation emailInvitation = new EmailInvitation();
                emailInvitation.setPrivilege(activity.privilegeLevel);
                emailInvitation.setDisplayName(email);
                emailInvitation.setSharerUserId(activity.getAccount().getAccountInfo().getUserId());
                RecipientIdentity recipientIdentity = new RecipientIdentity();
                recipientIdentity.setType(IdentityType.EMAIL);
                recipientIdentity.setStringIdentifier(email);
                emailInvitation.setRecipientUserIdentity(recipientIdentity);
                notebookInvitation.addToInvitationsToCreateOrUpdate(emailInvitation);
            }

            notebookInvitation.setInviteMessage(activity.messageEditText.getText().toString());
            ShareResult result = activity.getSharer().createInvitations(notebookInvitation);

            // One error entry makes the whole request count as failed, so none of the success
            // steps run.
            if (result.getErrors() != null && result.getErrors().size() != 0) {
                error = new Exception(activity.getString(R.string.invitation_failed));
            } else {
                // The success steps are posted to the UI thread, while dismissAllDialogs in the
                // finally runs at once on this thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.inviting = false;
                        Tracker.trackEvent("notebook", "invitation_sent", activity.permissionPickerText.getText().toString(),
                                activity.emailAddresses.size());
                        ToastUtils.show(activity.plurals.format(R.string.plural_number_offline_notebooks, "N",
                                        Integer.toString(activity.emailAddresses.size())),
                                0);

                        SyncService.requestSync(activity, new SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL),
                                "auto sync after share invite," + getClass().getName());

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("EXTRA_UPDATE_SETTINGS", true);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        activity.finish();
                    }
                });
            }
        } catch (Exception exception) {
            // Exceptions from building or sending take the same failure path as errors reported in
            // the result.
            error = exception;
        } finally {
            activity.dismissAllDialogs();
        }

        if (error != null) {
            activity.betterShowDialog(1283);
        }
    }
}
