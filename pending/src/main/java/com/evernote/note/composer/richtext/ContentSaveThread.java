/*
 * Calls saveContent(true) on the composer from its own thread once started.
 */
package com.evernote.note.composer.richtext;

class ContentSaveThread extends Thread {
  final RichTextComposerCe.ComposerLoadTask editor;

  ContentSaveThread(RichTextComposerCe.ComposerLoadTask task) {
    this.editor = task;
  }

  @Override
  public void run() {
    editor.composer.saveContent(true);
  }
}
