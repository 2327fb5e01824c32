/*
 * Confirm button handler that calls enableSso on the host activity for the dialog's activity, with
 * the flags true and true.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogConfirmListener implements DialogInterface.OnClickListener {

    final StandardDialogActivity hostActivity;
    final Activity dialogActivity;

    StandardDialogConfirmListener(StandardDialogActivity activity, Activity dialogActivity) {
        hostActivity = activity;
        this.dialogActivity = dialogActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        hostActivity.enableSso(dialogActivity, true, true);
    }
}
