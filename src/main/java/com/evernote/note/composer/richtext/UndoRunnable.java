/*
 * Runnable that asks the editor's undo manager to undo and records a tracking event only when an
 * undo actually happened.
 */
package com.evernote.note.composer.richtext;

import com.evernote.client.tracker.Tracker;

class UndoRunnable implements Runnable {

  final RichTextComposerNative editor;

  UndoRunnable(RichTextComposerNative editor) {
    this.editor = editor;
  }

  public void run() {
    if (this.editor.undoManager.undo()) {
      Tracker.trackEvent("note", "note_editor_action", "undo", 0L);
    }
  }
}
