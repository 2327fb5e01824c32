/*
 * Runnable that asks the editor's undo manager to redo and records a tracking event only when a
 * redo actually happened.
 */
package com.evernote.note.composer.richtext;

import com.evernote.client.tracker.Tracker;

class RedoRunnable implements Runnable {

  final RichTextComposerNative editor;

  RedoRunnable(RichTextComposerNative editor) {
    this.editor = editor;
  }

  public void run() {
    if (this.editor.undoManager.redo()) {
      Tracker.trackEvent("note", "note_editor_action", "redo", 0L);
    }
  }
}
