/*
 * Consumer run after the highlight search; it ignores the string result and tells the owning
 * runnable's listener, if there is one, that content has loaded.
 */
package com.evernote.note.composer.richtext;

import androidx.core.util.Consumer;

class ExtraLoadCallback implements Consumer {

  final LoadContentRunnable owner;

  ExtraLoadCallback(LoadContentRunnable owner) {
    this.owner = owner;
  }

  public void accept(java.lang.Object o) {
    String rt = (String) o;
    if (owner.listener != null) {
      owner.listener.onContentLoaded();
    }
  }
}
