/*
 * Handles cancelling the latest-note download dialog by finishing the host activity when the
 * fragment's note has not loaded yet.
 */
package com.evernote.ui;

import android.content.DialogInterface;

 class NewNoteDownloadCancelListener
  implements DialogInterface.OnCancelListener
{
  final NewNoteFragment fragment;

  NewNoteDownloadCancelListener(NewNoteFragment paramNewNoteFragment)
  {
    fragment = paramNewNoteFragment;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    NewNoteFragment.LOG.debug("DLG_DOWNLOADING_LATEST_NOTE::onCancel", null);
    NewNoteFragment localNewNoteFragment = fragment;
    // If the note is already loaded, cancelling only dismisses the dialog and the editor stays
    // open.
    if (!localNewNoteFragment.isNoteLoaded) {
      localNewNoteFragment.finishActivity();
    }
  }
}
