/*
 * Runs the fragment's note link copy later, for example when this runnable is posted to a handler.
 */
package com.evernote.ui.note;

/** Copy note link. */
class CopyNoteLinkRunnable implements Runnable {

  final CeNoteFragment fragment;

  CopyNoteLinkRunnable(CeNoteFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.copyNoteLink();
  }
}
