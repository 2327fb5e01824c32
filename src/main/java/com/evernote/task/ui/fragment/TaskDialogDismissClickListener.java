/*
 * Single shared dialog button listener with no state; any click simply dismisses the dialog that
 * raised it, regardless of button.
 */
package com.evernote.task.ui.fragment;

import android.content.DialogInterface;

public final class TaskDialogDismissClickListener implements DialogInterface.OnClickListener {

    public static final TaskDialogDismissClickListener INSTANCE = new TaskDialogDismissClickListener();

    private TaskDialogDismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = TaskFragment.DEFAULT_INT;
        dialog.dismiss();
    }


}
