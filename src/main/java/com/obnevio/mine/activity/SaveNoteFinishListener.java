/*
 * Completion callback for a draft save that only writes a fixed info log line when saving
 * finishes; it holds no state and is shared through one instance.
 */
package com.obnevio.mine.activity;

import com.evernote.note.composer.draft.DraftSaver;
import com.evernote.ui.gallery.GalleryUtils;

public final class SaveNoteFinishListener implements DraftSaver.SaveCallback {

    public static final SaveNoteFinishListener instance = new SaveNoteFinishListener();

    private SaveNoteFinishListener() {
    }

    @Override
    public final void onComplete() {
        GalleryUtils.logEverRecCardInfo("RecordingReviewActivity saveNote onSaveFinish");
    }
}
