/*
 * Shared stateless dialog button listener that dismisses its dialog whichever button was pressed,
 * ignoring the which argument.
 */
package com.evernote.task.ui.fragment;

import android.content.DialogInterface;

public final class TaskDialogCancelClickListener implements DialogInterface.OnClickListener {

    public static final TaskDialogCancelClickListener INSTANCE = new TaskDialogCancelClickListener();

    private TaskDialogCancelClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = TaskFragment.DEFAULT_INT;
        dialog.dismiss();
    }


}
