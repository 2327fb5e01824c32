package com.obnevio.clipper;

import com.evernote.clipper.ClipDraftThread;

/**
 * Only keeps the activity and the text it was built with. It adds no behaviour of its own.
 */
public final class ClipperNoteCallback implements ClipDraftThread.ClipNoteCallback {
    public final ClipperNoteActivity activity;
    public final String text;

    public ClipperNoteCallback(ClipperNoteActivity clipperNoteActivity, String str) {
        this.activity = clipperNoteActivity;
        this.text = str;
    }
}
