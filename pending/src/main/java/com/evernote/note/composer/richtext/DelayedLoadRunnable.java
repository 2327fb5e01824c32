/*
 * Runs on the composer's handler after the test delay and queues a ContentLoadTask for when the
 * editor is ready.
 */
package com.evernote.note.composer.richtext;

class DelayedLoadRunnable implements Runnable {
  final DelayedContentCallback parent;
  final Integer value;

  DelayedLoadRunnable(DelayedContentCallback callback, Integer value) {
    this.parent = callback;
    this.value = value;
  }

  @Override
  public void run() {
    parent.composer.runOnEditorReady(new ContentLoadTask(parent));
  }
}
