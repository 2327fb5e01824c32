/*
 * Consumer that, when notified, schedules a LoadContentRunnable for the editor and listener; the
 * Integer it receives is not used.
 */
package com.evernote.note.composer.richtext;

import com.evernote.AppPrefs.TestPrefs;

import androidx.core.util.Consumer;

class EditorLoadCallback implements Consumer<Integer> {

  final RichTextComposerCe editor;

  final RichTextComposer.RichTextListener listener;

  EditorLoadCallback(RichTextComposerCe editor, RichTextComposer.RichTextListener listener) {
    this.editor = editor;
    this.listener = listener;
  }

  public void accept(Integer o) {
    Integer t = o;
    long delay = TestPrefs.delayCeNoteContentLoadMs.getValue();
    // A positive test-preference delay such as 2000 posts the load 2000 ms later on the UI
    // handler; zero or negative runs it on the UI thread immediately.
    if (delay > 0) {
      editor.uiHandler.postDelayed(new LoadContentRunnable(editor, listener), delay);
    } else {
      editor.activity.runOnUiThread(new LoadContentRunnable(editor, listener));
    }
  }
}
