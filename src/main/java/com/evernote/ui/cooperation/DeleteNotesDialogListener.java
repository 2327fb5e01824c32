/*
 * Positive-button handler for the delete-notes dialog: it passes the fragment and its action mode
 * to requestNotesAction, then closes the dialog.
 */
package com.evernote.ui.cooperation;

import android.content.DialogInterface;
import android.view.ActionMode;

class DeleteNotesDialogListener implements DialogInterface.OnClickListener {

  private final CooperationSpaceNotesFragment notesFragment;
  private final ActionMode actionMode;

  DeleteNotesDialogListener(CooperationSpaceNotesFragment notesFragment,
                            ActionMode actionMode) {
    this.notesFragment = notesFragment;
    this.actionMode = actionMode;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    CooperationSpaceNotesFragment.requestNotesAction(notesFragment, actionMode);
    // The request starts first; the dialog is then dismissed explicitly rather than left to close
    // itself.
    dialog.dismiss();
  }
}
