/*
 * Decides, when an async task reports back, whether a revoked single-note share may be removed
 * from local storage. The emitted value is read as a flag, and the presenter's sharing helper is
 * asked three things: whether the user is a single-note recipient, whether the note has unsynced
 * changes, and whether it has a conflict guid. The note is marked expunged only when every check
 * passes. Any exception during the checks skips the expunge and is logged as an error.
 */
package com.evernote.sharing;

import android.text.TextUtils;

import com.evernote.task.util.TaskAsyncCallback;

class ExpungeRevokedShareCallback extends TaskAsyncCallback {

    final NoteSharePresenter presenter;

    ExpungeRevokedShareCallback(NoteSharePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(Object object) {
        // Only a Boolean TRUE sets the flag; null or any other object leaves it false, so that
        // case does not block the expunge.
        boolean isVelviTraNote = Boolean.TRUE.equals(object);

        NoteSharePresenter p = this.presenter;

        try {
            boolean isSingleNoteShareRecipient = p.getSharingHelper().isSingleNoteShareRecipient(p.mAttachGuid, p.userId, p.isLinked);
            boolean isDirty = p.getSharingHelper().isNoteDirty(p.mAttachGuid, p.isLinked);
            String conflictGuid = p.getSharingHelper().getConflictGuid(p.mAttachGuid, p.isLinked);

            // All four conditions must hold. A dirty note, a non-empty conflict guid, or a true
            // flag sends control to the skip branch and leaves the note in place.
            if (isSingleNoteShareRecipient && !isDirty && TextUtils.isEmpty(conflictGuid) && !isVelviTraNote) {
                p.logger.info("Expunge revoked single note share after safe checks. " +
                        "noteGuid=" + p.mAttachGuid +
                        ", isSingleNoteShareRecipient=" + isSingleNoteShareRecipient +
                        ", isDirty=" + isDirty +
                        ", conflictGuid=" + conflictGuid +
                        ", isVelviTraNote=" + isVelviTraNote, null);
                p.getSharingHelper().markExpunged(p.mAttachGuid);
            } else {
                p.logger.info("Skip expunge revoked single note share. " +
                        "noteGuid=" + p.mAttachGuid +
                        ", isSingleNoteShareRecipient=" + isSingleNoteShareRecipient +
                        ", isDirty=" + isDirty +
                        ", conflictGuid=" + conflictGuid +
                        ", isVelviTraNote=" + isVelviTraNote, null);
            }
        } catch (Exception e) {
            // A failure in any helper call means the local state is unknown, so nothing is
            // expunged.
            p.logger.error("Skip expunge revoked single note share due to unsafe local state check failure. " +
                    "noteGuid=" + p.mAttachGuid, e);
        }
    }
}
