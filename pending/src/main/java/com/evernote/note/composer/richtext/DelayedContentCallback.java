/*
 * Starts the content load when accepted, either as soon as the editor is ready or after a delay
 * read from a test preference. The composer and listener it holds are later read by
 * ContentLoadTask.
 */
package com.evernote.note.composer.richtext;

import com.evernote.AppPrefs;
import com.evernote.util.callback.ResultCallback;

class DelayedContentCallback implements ResultCallback {
  final RichTextComposerCe composer;
  final RichTextComposer.ContentLoadListener listener;

  DelayedContentCallback(RichTextComposerCe composer, RichTextComposer.ContentLoadListener listener) {
    this.composer = composer;
    this.listener = listener;
  }

  @Override
  public void accept(Object mHandler) {
    Integer handler = (Integer) mHandler;
    long loadContentDelay = AppPrefs.TestPrefs.LOAD_CONTENT_DELAY.getValue();
    // A delay of 300 posts the load to the composer's handler after 300 ms, while zero or less
    // skips the handler entirely.
    if (loadContentDelay > 0) {
      this.composer.handler.postDelayed(new DelayedLoadRunnable(this, handler), loadContentDelay);
    } else {
      this.composer.runOnEditorReady(new ContentLoadTask(this));
    }
  }
}
