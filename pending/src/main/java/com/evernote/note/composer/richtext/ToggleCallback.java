/*
 * Applies a feature-enabled flag to the editor controller and refreshes the host's action bar only
 * when the flag changes.
 */
package com.evernote.note.composer.richtext;

import com.evernote.util.callback.ResultCallback;

class ToggleCallback implements ResultCallback {
  final RichTextComposerCe composer;

  ToggleCallback(RichTextComposerCe composer) {
    this.composer = composer;
  }

  @Override
  public void accept(Object o) {
    Boolean x = (Boolean) o;
    // If the controller is enabled and x is false, didEnable is true and the bar refreshes; if the
    // value is the same, the refresh is skipped.
    boolean didEnable = composer.editorController.get().isFeatureEnabled() != x;

    composer.editorController.get().setFeatureEnabled(x);

    if (didEnable) {
      composer.host.refreshActionBar();
    }
  }
}
