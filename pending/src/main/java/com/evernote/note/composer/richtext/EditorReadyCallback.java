/*
 * Runnable that marks the owning listener's parent editor as ready by setting its shared atomic
 * flag; running it again leaves the flag true.
 */
package com.evernote.note.composer.richtext;

import java.util.concurrent.atomic.AtomicBoolean;

public final class EditorReadyCallback implements Runnable {
  public final AllDayCheckListener owner;

  @Override
  public final void run() {
    AtomicBoolean readyFlag = owner.parent.editorReady;
    readyFlag.set(true);
  }

  public EditorReadyCallback(AllDayCheckListener allDayCheckListener) {
    this.owner = allDayCheckListener;
  }
}
