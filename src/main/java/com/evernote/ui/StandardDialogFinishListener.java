/*
 * Dialog button handler that finishes the activity passed as the second constructor argument; the
 * StandardDialogActivity argument is not kept.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogFinishListener implements DialogInterface.OnClickListener {
    final Activity activity;

    StandardDialogFinishListener(StandardDialogActivity standardDialogActivity, Activity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
