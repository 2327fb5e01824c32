/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed; the
 * constructor argument is not kept.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NotebookPickerDismissListener implements DialogInterface.OnClickListener {
    NotebookPickerDismissListener(NotebookPickerFragment.SpaceMoveDialogCallback spaceMoveDialogCallback) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
