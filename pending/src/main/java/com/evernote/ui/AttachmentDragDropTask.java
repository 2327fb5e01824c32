/*
 * Adds a dropped URI to a note editor fragment as an attachment. The listener is passed into
 * addAttachment, and this task itself reports only failure: any exception becomes a logged error
 * plus a false result to the optional listener.
 */
package com.evernote.ui;

import android.net.Uri;

import com.evernote.ui.note.ExportResultListener;

import java.util.Objects;

public final class AttachmentDragDropTask implements Runnable {
    public final ExportResultListener callback;
    public final NewNoteFragment fragment;
    public final Uri uri;

    @Override
    public final void run() {
        NewNoteFragment newNoteFragment = this.fragment;
        Uri uri2 = this.uri;
        ExportResultListener exportResultListener = this.callback;
        Objects.requireNonNull(newNoteFragment);
        try {
            // Only the URI and listener vary; every other argument is fixed at 0, null, -1 or
            // false.
            newNoteFragment.addAttachment(uri2, 0, null, null, -1L, null, false, exportResultListener);
        } catch (Exception e) {
            NewNoteFragment.LOG.error("addAttachmentFromDragDrop() throw exception:::" + e, null);
            if (exportResultListener != null) {
                exportResultListener.onResult(false);
            }
        }
    }

    public AttachmentDragDropTask(NewNoteFragment newNoteFragment, Uri uri2, ExportResultListener exportResultListener) {
        this.fragment = newNoteFragment;
        this.uri = uri2;
        this.callback = exportResultListener;
    }
}
