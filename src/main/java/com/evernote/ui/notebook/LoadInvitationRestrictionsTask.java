package com.evernote.ui.notebook;

class LoadInvitationRestrictionsTask implements Runnable {
    final NotebookShareActivity activity;

    LoadInvitationRestrictionsTask(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // On failure pendingSettings keeps its previous value and dialog 1276 is requested;
            // dialogs are dismissed either way.
            activity.pendingSettings = activity.getSharer().fetchInvitationRestrictions().getInvitationRestrictions();
        } catch (Exception e) {
            activity.betterShowDialog(1276);
        } finally {
            activity.dismissAllDialogs();
        }
    }
}
