/*
 * Cancel button handler that calls enableSso on the host activity for the dialog's activity, with
 * the flags false and true.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogCancelListener implements DialogInterface.OnClickListener {

    final StandardDialogActivity hostActivity;
    final Activity dialogActivity;

    StandardDialogCancelListener(StandardDialogActivity activity, Activity dialogActivity) {
        hostActivity = activity;
        this.dialogActivity = dialogActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        hostActivity.enableSso(dialogActivity, false, true);
    }
}
