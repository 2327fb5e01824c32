/*
 * Completion callback for the shared-content insert, which only tells the originating load
 * listener, if one was given, that loading finished.
 */
package com.evernote.note.composer.richtext;

import com.evernote.util.callback.ResultCallback;

class ContentLoadedCallback implements ResultCallback {
  final ContentLoadTask outer;

  ContentLoadedCallback(ContentLoadTask outer) {
    this.outer = outer;
  }

  @Override
  public void accept(Object noteText) {
    if (this.outer.parent.listener != null) {
      this.outer.parent.listener.onLoadFinished();
    }
  }
}
