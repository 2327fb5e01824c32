/*
 * Rx action that opens the attachment picker dialog for the note fragment unless the fragment has
 * exited or detached. It tells the dialog whether to offer recording and sets the fragment as the
 * dialog's target so results return to it.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.ui.note.CeNoteFragment;

 class NoteAttachmentRunnable
  implements io.reactivex.functions.Action
{
  final NewNoteFragment fragment;

  NoteAttachmentRunnable(NewNoteFragment paramNewNoteFragment)
  {
    fragment = paramNewNoteFragment;
  }
  
  @Override
  public void run()
    throws Exception
  {
    BetterFragment localBetterFragment = fragment;
    // Returning early avoids showing a dialog through a fragment that no longer has an activity or
    // support fragment manager.
    if ((localBetterFragment.mbIsExited) || (!localBetterFragment.isAttachedToActivity())) {
      return;
    }
    boolean bool;
    // CE note fragments always offer recording, while other fragments offer it only when not in
    // editing mode.
    if (!(fragment instanceof CeNoteFragment)) {
      bool = fragment.editing ^ true;
    } else {
      bool = true;
    }
    BetterFragment localTargetFragment = fragment;
    EvernoteFragmentActivity localEvernoteFragmentActivity = (EvernoteFragmentActivity)localTargetFragment.mActivity;
    NoteAttachmentDialog localNoteAttachmentDialog = new NoteAttachmentDialog();
    localNoteAttachmentDialog.setTargetFragment(localTargetFragment, 0);
    Bundle localBundle = new Bundle();
    localBundle.putBoolean("EXTRA_SHOW_RECORDING", bool);
    localNoteAttachmentDialog.setArguments(localBundle);
    localNoteAttachmentDialog.show(localEvernoteFragmentActivity.getSupportFragmentManager(), "NoteAttachmentDialog");
  }
}
