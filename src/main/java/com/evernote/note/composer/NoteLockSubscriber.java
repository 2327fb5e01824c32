/*
 * Single source that looks up a note's notebook guid for the activity's account and emits it only
 * when PrivateLockManager reports that notebook locked.
 */
package com.evernote.note.composer;

import com.obnevio.privatelock.PrivateLockManager;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class NoteLockSubscriber implements SingleOnSubscribe<String> {
    final NewNoteAloneSingleTaskActivity activity;
    final String guid;

    NoteLockSubscriber(NewNoteAloneSingleTaskActivity newNoteAloneSingleTaskActivity, String str) {
        this.activity = newNoteAloneSingleTaskActivity;
        this.guid = str;
    }

    @Override
    public void subscribe(SingleEmitter<String> emitter) throws Exception {
        // Whether the note is linked decides how its notebook guid is looked up.
        boolean linked = this.activity.getAccount().getUiHelper().isLinkedNote(this.guid);
        String notebookGuid = this.activity.getAccount().getUiHelper().getNotebookGuid(this.guid, linked);
        if (PrivateLockManager.INSTANCE.isNoteBookLocked(notebookGuid)) {
            emitter.onSuccess(notebookGuid);
        } else {
            // An unlocked notebook ends the Single with a message-less error, which the subscriber
            // logs instead of prompting.
            emitter.onError(new Throwable());
        }
    }
}
