package com.evernote.note.composer.draft;

import android.content.Context;

import draft.DraftStatus;
import logging2.Logger2;

/**
 * The draft engine that writes a note being edited or created (DraftNoteEditor, NoteCreator) and
 * tells its callers how the save went.
 *
 * Only the callback types, dispatchResult and the logger stand here so far; the engine itself (constructor, draft
 * files, resources, meta info, execute()) is still to be written from DraftNoteEditor and its
 * callers (see /work/tools/wip/P10/NOTES.md).
 */
public class DraftSaver {

    public static final Logger2 LOGGER = Logger2.forClass(DraftSaver.class);

    /** Told once a save (or a save that was not needed) has finished. */
    public interface SaveCallback {
        void onComplete();
    }

    /**
     * Follows a save step by step: the note was saved with a status, the save failed, or an
     * error message came; onDone once nothing more follows.
     */
    public interface SaveListener extends SaveCallback {
        void onNoteSaved(DraftStatus status);

        void onSaveFailed();

        void onError(String message);

        void onDone();
    }

    /**
     * A save callback that hears how the save ended: finished, skipped (nothing to save), aborted
     * (with the status that tells why, or none), and then whether the background sync of the
     * saved note (saveTarget, its guid) finished or was aborted. A plain completion counts as a
     * finished save.
     */
    public abstract static class SaveCallbackExtended implements SaveCallback {
        protected final Context context;
        protected final String saveTarget;

        public SaveCallbackExtended(Context context, String saveTarget) {
            this.context = context;
            this.saveTarget = saveTarget;
        }

        public abstract void onSaveFinished();

        public abstract void onSaveSkipped();

        public abstract void onSaveAborted(DraftStatus returnStatus);

        public abstract void onSyncFinished();

        public abstract void onBgSyncAborted();

        @Override
        public void onComplete() {
            onSaveFinished();
        }
    }

    /**
     * Answers a callback whose save did not run or did not succeed (status: why, or null when no
     * save was made), so that nobody waiting on it is left pending: an extended callback hears
     * onSaveAborted, a listener onSaveFailed then onDone, any other callback onComplete.
     */
    public static void dispatchResult(SaveCallback callback, DraftStatus status) {
        if (callback == null) {
            return;
        }
        if (callback instanceof SaveCallbackExtended) {
            ((SaveCallbackExtended) callback).onSaveAborted(status);
        } else if (callback instanceof SaveListener) {
            ((SaveListener) callback).onSaveFailed();
            ((SaveListener) callback).onDone();
        } else {
            callback.onComplete();
        }
    }

    /** The ENML file to save from after validation, and whether a backup of the broken one was kept. */
    public static final class ContentFileResult {
        public final String path;
        public final boolean backup;

        public ContentFileResult(String path, boolean backup) {
            this.path = path;
            this.backup = backup;
        }
    }
}
