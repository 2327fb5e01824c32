/*
 * Runs once the editor is ready and loads the note body into the composer. It first locks notes
 * over the size limit, then loads the content. The callback marks loading complete, hands off
 * shared content or reports completion, and decides whether to call onContentLoaded. The host
 * hears that loading finished even if that callback throws.
 */
package com.evernote.note.composer.richtext;

import android.os.AsyncTask;

import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.util.callback.ResultCallback;

class ContentLoadTask implements Runnable {
  final DelayedContentCallback parent;

  ContentLoadTask(DelayedContentCallback callback) {
    this.parent = callback;
  }

  @Override
  public void run() {
    // Only more than 500000 characters locks the note, so exactly 500000 stays editable, and the
    // content is loaded in both cases.
    if (parent.composer.charCountWithSpaces > 500000) {
      RichTextComposerCe.log.info("Locking note, too long for editing: " + parent.composer.charCountWithSpaces + " characters", null);
      AnalyticsTracker.trackEvent("internal_android_ce", "note_editor_action",
          "note_editor_text_size_over_limit", (long) parent.composer.charCountWithSpaces);
      parent.composer.host.lockNote();
    }

    RichTextComposerCe.log.debug("we get resources from the client out of order and without CE references, get them from CE", null);
    parent.composer.loadContent(true, new ResultCallback() {
      @Override
      public void accept(Object o) {
        String noteText = (String) o;
        try {
          RichTextComposerCe.log.debug("****** loadContent(): Content loaded! selection:" + parent.composer.selection, null);

          parent.composer.setLoadingState(RichTextComposerCe.LoadingState.COMPLETED);

          // Insert shared content if there is any
          String key = parent.composer.activity.getIntent().getStringExtra("EXTRA_KEY");
          // With a shared-content key, the listener is told later by ContentLoadedCallback, after
          // the insert task runs on the thread pool. Without a key it is told here, so each load
          // notifies through one path only.
          if (key != null) {
            RichTextComposerCe composer = parent.composer;
            ContentLoadedCallback loadedCallback = new ContentLoadedCallback(ContentLoadTask.this);
            new RichTextComposerCe.InsertSharedContentTask(composer, key, loadedCallback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          } else if (parent.listener != null) {
            parent.listener.onLoadFinished();
          }

          boolean forceEdit = parent.composer.activity.getIntent().hasExtra("force_edit");
          boolean readOnly = parent.composer.host.isReadOnly();
          boolean hasSelection = parent.composer.selection != null;
          RichTextComposerCe.log.debug("****** loadContent(): " + forceEdit + "/" + readOnly + "/" + hasSelection + "/" + parent.composer.showKeyboardOnResume, null);
          // The Uno editor ignores an existing selection while the other editor counts it, and
          // every case also needs showKeyboardOnResume.
          if ((parent.composer.isUnoEditor() ? (forceEdit || readOnly) : (forceEdit || readOnly || hasSelection))
              && parent.composer.showKeyboardOnResume) {
            parent.composer.onContentLoaded();
          }
          // Cleared after each load so the keyboard flag applies to one load only.
          parent.composer.showKeyboardOnResume = false;
        } finally {
          parent.composer.host.onContentLoadFinished();
        }
      }
    });
  }
}
