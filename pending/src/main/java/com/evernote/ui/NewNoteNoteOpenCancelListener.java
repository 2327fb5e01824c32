/*
 * Handles cancelling the note-open progress dialog by closing the host activity unless the
 * fragment reports its note as loaded.
 */
package com.evernote.ui;

import android.content.DialogInterface;

 class NewNoteNoteOpenCancelListener
  implements DialogInterface.OnCancelListener
{
  final NewNoteFragment fragment;

  NewNoteNoteOpenCancelListener(NewNoteFragment paramNewNoteFragment)
  {
    fragment = paramNewNoteFragment;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    NewNoteFragment.LOG.debug("DLG_NOTE_OPEN_PROGRESS::onCancel", null);
    NewNoteFragment localNewNoteFragment = fragment;
    // Once isNoteLoaded is true, cancelling only dismisses the dialog, so the user keeps the open
    // note.
    if (!localNewNoteFragment.isNoteLoaded) {
      localNewNoteFragment.finishActivity();
    }
  }
}
