/*
 * When the smart notebook settings dialog is cancelled, removes dialog 3 and closes the settings
 * activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class SmartNotebookCancelListener implements DialogInterface.OnCancelListener {

    final SmartNotebookSettingsActivity activity;

    SmartNotebookCancelListener(SmartNotebookSettingsActivity smartNotebookSettingsActivity) {
        this.activity = smartNotebookSettingsActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        SmartNotebookSettingsActivity.LOG.debug("finishing activity cancelled", null);
        // The dialog is removed before finish, so it is not left attached to a finishing activity.
        this.activity.betterRemoveDialog(3);
        this.activity.finish();
    }
}
