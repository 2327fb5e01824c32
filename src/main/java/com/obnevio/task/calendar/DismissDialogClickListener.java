/*
 * Shared dialog button listener that dismisses the dialog whichever button was pressed, after
 * reading an EventAttendeeActivity constant.
 */
package com.obnevio.task.calendar;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissDialogClickListener instance = new DismissDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int defaultPosition = EventAttendeeActivity.DEFAULT_POSITION;
        dialog.dismiss();
    }

    private DismissDialogClickListener() {
    }
}
