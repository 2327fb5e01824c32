/*
 * Finishes loading editor content. It first locks very long notes, then requests resources from
 * the editor. In the callback it sets the loading state, scrolls to a highlight if the intent asks
 * for one, decides whether to bring up the keyboard, and finally notifies the fragment that
 * loading ended.
 */
package com.evernote.note.composer.richtext;

import com.evernote.client.tracker.Tracker;

import androidx.core.util.Consumer;

class LoadContentRunnable implements Runnable {

  final RichTextComposerCe editor;

  final RichTextComposer.RichTextListener listener;

  LoadContentRunnable(RichTextComposerCe editor, RichTextComposer.RichTextListener listener) {
    this.editor = editor;
    this.listener = listener;
  }
  
  public void run() {
    // Notes over 500000 characters, for example 500001, are locked for editing, but loading still
    // continues below.
    if (editor.charsWithSpaces > 500000) {
      RichTextComposerCe.logger.info("Locking note, too long for editing: " + editor.charsWithSpaces + " characters", null);
      Tracker.trackEvent("internal_android_ce", "note_editor_action", "note_editor_text_size_over_limit", editor.charsWithSpaces);
      editor.getFragment().lockEditing();
    }
    RichTextComposerCe.logger.debug("we get resources from the client out of order and without CE references, get them from CE", null);
    editor.requestResources(true, new Consumer() {
      public void accept(java.lang.Object o) {
        String rt = (String) o;
        try {
          RichTextComposerCe.logger.debug("****** loadContent(): Content loaded! selection:" + editor.selection, null);
          editor.switchLoadingState(7);
          String scrollKey = editor.activity.getIntent().getStringExtra("EXTRA_KEY");
          if (scrollKey != null) {
            // With a scroll key, the listener is notified by ExtraLoadCallback after the highlight
            // search instead of here.
            editor.findHighlight(scrollKey, new ExtraLoadCallback(LoadContentRunnable.this));
          } else if (listener != null) {
            listener.onContentLoaded();
          }
          boolean forceEdit = editor.activity.getIntent().hasExtra("force_edit");
          boolean locked = editor.getFragment().isVisibleToUser(); // the fragment is in edit mode
          boolean textSelected = null != editor.selection;
          RichTextComposerCe.logger.debug("****** loadContent(): " + forceEdit + "/" + locked + "/" + textSelected + "/" + editor.showKeyboardOnResume, null);
          // For Uno notes, a text selection alone does not count: only force_edit or fragment
          // visibility bring up the keyboard.
          boolean bringUpKeyboard = editor.isUnoNote() ? forceEdit || locked : forceEdit || locked || textSelected;
          if (bringUpKeyboard && editor.showKeyboardOnResume) {
            editor.onContentLoaded();
          }
          // Cleared so later loads do not reopen the keyboard unless the flag is set again.
          editor.showKeyboardOnResume = false;
        } finally {
          // In finally so the fragment learns that loading ended even if the steps above throw.
          editor.getFragment().onAfterLoad();
        }
      }
    });
  }
}
