/*
 * Defers adding one attachment to the note editor by carrying everything the fragment needs in
 * final fields and handing it over in one call when run. It logs the uri first, then passes the
 * stored values through in constructor order, apart from the uri and position leading.
 */
package com.evernote.ui;

import android.net.Uri;

final class AddAttachmentRunnable implements Runnable {

    final NewNoteFragment fragment;

    final String checksum;

    final String filename;

    final long length;

    final String mimeType;

    final int position;

    final Uri uri;

    /**
     * Every value is captured at construction, so later changes on the caller's side after posting
     * do not reach the attachment that gets added.
     */
    AddAttachmentRunnable(NewNoteFragment newNoteFragment, Uri uri, int position, String filename, String mimeType, long length, String checksum) {
        this.fragment = newNoteFragment;
        this.uri = uri;
        this.position = position;
        this.filename = filename;
        this.mimeType = mimeType;
        this.length = length;
        this.checksum = checksum;
    }

    @Override
    public void run() {
        NewNoteFragment.LOG.debug("****** addAttachment(): Posting runnable " + this.uri, null);
        NewNoteFragment newNoteFragment = this.fragment;
        Uri attachmentUri = this.uri;
        // The trailing false is fixed here, so every attachment posted this way is added with that
        // same flag.
        newNoteFragment.addAttachmentFromUri(attachmentUri, this.position, this.filename, this.mimeType, this.length, this.checksum, false);
    }
}
