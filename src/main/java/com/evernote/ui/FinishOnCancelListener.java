/*
 * Finishes the stored activity whenever the dialog this listener is set on is cancelled.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final Activity activity;

    FinishOnCancelListener(StandardDialogActivity dialogActivity, Activity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
