/*
 * Progress callback for downloading one attachment. While the download is incomplete, it forwards
 * a progress fraction to the editor under the resource key. On completion, it marks the attachment
 * loaded, pushes it to the editor's command dispatcher and finishes the download for that key.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.ce.AttachmentCe;

import java.util.ArrayList;
import java.util.List;

import app.note.cursor.AttachmentState;
import logging2.Logger2;
import http.HttpClientFactory;

class AttachmentDownloadListener implements progress.ProgressListener {

  final RichTextComposerCe editor;
  
  final Attachment attachment;
  
  final String resourceKey;

  AttachmentDownloadListener(RichTextComposerCe editor, Attachment attachment, String resourceKey) {
    this.editor = editor;
    this.attachment = attachment;
    this.resourceKey = resourceKey;
  }
  
  public void onProgress(long bytesRead, long contentLength, boolean done) {
    // Progress fraction: 250 of 1000 bytes gives 0.25. This is float division, so a contentLength
    // of 0 yields Infinity or NaN rather than an exception.
    float progress = (float) bytesRead * 1.0F / (float) contentLength;
    RichTextComposerCe.logger.debug("bytesRead = " + bytesRead + ",contentLength = " + contentLength + ",done = " + done + ",progress = " + progress, null);
    if (!done) {
      RichTextComposerCe.publishProgress(editor, resourceKey, progress);
    } else {
      ((AttachmentCe) attachment).mDownloadState = AttachmentState.loaded;
      List<AttachmentCe> attachments = new ArrayList<AttachmentCe>();
      attachments.add((AttachmentCe) attachment);
      editor.commandDispatcher.updateResources(attachments, true, true, true, editor.isAiMediaNote());
      // Runs only after the dispatcher has received the loaded attachment.
      RichTextComposerCe.completeResourceDownload(editor, resourceKey);
      Logger2.logDebug("downloadResource():: done " + resourceKey,  ", " + HttpClientFactory.describeState());
    }
  }
}
