/*
 * Handles OK in the notebook name dialog. On the UI thread it captures the trimmed name and flags,
 * closes the dialog and marks the listener busy, then hands the rest to NotebookSubmitTask on a
 * new thread.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

class PositiveClickListener implements DialogInterface.OnClickListener {

    final EditText nameEditText;

    final NotebookNameDialogFactory.NotebookDialogListener listener;

    final NotebookNameDialogFactory factory;

    PositiveClickListener(NotebookNameDialogFactory parent, EditText editText, NotebookNameDialogFactory.NotebookDialogListener listener) {
        this.factory = parent;
        this.nameEditText = editText;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            final String name = nameEditText.getText().toString().trim();
            // Unlike cancel, dismiss does not run the dialog's cancel listener, so
            // onSubmitFinished is not reported here. The dismiss listener still removes any
            // pending name check.
            dialog.dismiss();
            listener.setBusy(true);
            final boolean businessMode = factory.businessMode;
            // Linked only counts outside business mode. In business mode this is false even for a
            // linked existing notebook, and it is also false when there is no existing notebook.
            final boolean existingLinked = !businessMode && factory.existingNotebook != null && factory.existingNotebook.isLinked;
            new Thread(new NotebookSubmitTask(this, businessMode, name, existingLinked)).start();
        } catch (Exception e) {
            NotebookNameDialogFactory.LOGGER.error("SetPostiveButton()::failed", e);
        }
    }
}
