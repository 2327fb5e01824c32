/*
 * Fetches the notebook's invitation restrictions off the UI thread into the activity's
 * pendingSettings, always dismisses the activity's dialogs, and shows dialog 1276 if the fetch
 * threw.
 */
package com.evernote.ui.notebook;

class LoadInvitationRestrictionsTask implements Runnable {
    final NotebookShareActivity activity;

    LoadInvitationRestrictionsTask(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean failed = false;
        try {
            activity.pendingSettings = activity.getSharer().fetchInvitationRestrictions().getInvitationRestrictions();
        } catch (Exception e) {
            failed = true;
        } finally {
            activity.dismissAllDialogs();
            if (failed) {
                activity.betterShowDialog(1276);
            }
        }
    }
}
