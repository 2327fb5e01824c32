/*
 * Forwards download progress for one attachment to the composer, keyed by the note guid. Until the
 * transfer reports done, it publishes the fraction read. On done, it marks the attachment loaded,
 * refreshes it through the editor's attachment helper and clears the note's progress.
 */
package com.evernote.note.composer.richtext;

import app.net.progress.ProgressListener;
import app.note.cursor.AttachmentState;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.ce.AttachmentCe;

import java.util.ArrayList;
import java.util.List;

class AttachmentProgressListener implements ProgressListener {
  final Attachment attachment;
  final RichTextComposerCe composer;
  final String noteGuid;

  AttachmentProgressListener(RichTextComposerCe composer, Attachment attachment, String noteGuid) {
    this.composer = composer;
    this.attachment = attachment;
    this.noteGuid = noteGuid;
  }

  @Override
  public void onProgress(long bytesRead, long contentLength, boolean done) {
    // The division is done in float, so 250 of 1000 bytes gives 0.25, and a zero contentLength
    // gives Infinity or NaN rather than an exception.
    float progress = ((float) bytesRead) * 1f / ((float) contentLength);

    RichTextComposerCe.log.debug("bytesRead = " + bytesRead + ",contentLength = " + contentLength + ",done = " + done + ",progress = " + progress, null);
    // Both casts require the attachment to be an AttachmentCe. It is marked loaded first, then
    // passed alone in a one-element list to updateAttachments, and only then is the note's
    // progress cleared.
    if (done) {
      ((AttachmentCe) this.attachment).mDownloadState = AttachmentState.loaded;
      List<AttachmentCe> loaded = new ArrayList<>();
      loaded.add((AttachmentCe) this.attachment);

      this.composer.editorController.get().getAttachmentHelper().updateAttachments(loaded, true, true, true);
      RichTextComposerCe.clearProgress(this.composer, this.noteGuid);
    } else {
      RichTextComposerCe.publishProgress(this.composer, this.noteGuid, progress);
    }
  }
}
