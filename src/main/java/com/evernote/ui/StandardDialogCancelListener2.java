/*
 * When the standard dialog is cancelled, calls enableSso on the activity with the parent activity
 * and both flags false.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogCancelListener2 implements DialogInterface.OnCancelListener {

    final StandardDialogActivity activity;

    final Activity parent;

    StandardDialogCancelListener2(StandardDialogActivity activity, Activity parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.enableSso(parent, false, false);
    }
}
