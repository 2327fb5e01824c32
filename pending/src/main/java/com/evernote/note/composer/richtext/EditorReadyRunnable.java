/*
 * Runnable that sets the parent editor's shared ready flag to true, reached through the owning
 * listener.
 */
package com.evernote.note.composer.richtext;

public final class EditorReadyRunnable implements Runnable {
  public final AllDayCheckListener owner;

  @Override
  public final void run() {
      this.owner.parent.editorReady.set(true);
  }

  public EditorReadyRunnable(AllDayCheckListener allDayCheckListener) {
    this.owner = allDayCheckListener;
  }
}
