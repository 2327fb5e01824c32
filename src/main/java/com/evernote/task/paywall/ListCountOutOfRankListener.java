/*
 * Button listener for the non-cancelable alert shown to top-level or pro accounts on the
 * list-count paywall (type 0); it dismisses the alert, then finishes the activity.
 */
package com.evernote.task.paywall;

import android.content.DialogInterface;

class ListCountOutOfRankListener
        implements DialogInterface.OnClickListener {

    final TaskSubscriptionReminderDialogActivity activity;

    ListCountOutOfRankListener(TaskSubscriptionReminderDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
