/*
 * Button listener for the non-cancelable alert shown to top-level or pro accounts on the
 * task-count paywall (type 1); it dismisses the alert, then finishes the activity.
 */
package com.evernote.task.paywall;

import android.content.DialogInterface;

class TaskCountOutOfRankListener
        implements DialogInterface.OnClickListener {

    final TaskSubscriptionReminderDialogActivity activity;

    TaskCountOutOfRankListener(TaskSubscriptionReminderDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
