/*
 * Focus is requested only from the completion callback of setEditable, so it is never asked for
 * while the composer is still read-only.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

/** Calls editable, then request focus. */
class EnableEditingRunnable implements Runnable {
  final CeNoteFragment fragment;

  EnableEditingRunnable(CeNoteFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.composer.setEditable(true, new RichTextComposerCe.EditableCallback() {
            @Override
            public void onComplete() {
                fragment.composer.requestCeFocus();
            }
        });
  }
}
