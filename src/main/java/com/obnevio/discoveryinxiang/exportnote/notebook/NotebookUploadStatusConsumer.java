/*
 * Success path of the notebook update: a 200 code clears the special notebook guid stored on the
 * account, and any other code runs the note count query for the new guid.
 */
package com.obnevio.discoveryinxiang.exportnote.notebook;

import com.evernote.util.AccountUtils;

import java.util.Objects;

import notecount.NoteCountQuery;
import io.reactivex.functions.Consumer;

class NotebookUploadStatusConsumer implements Consumer<Integer> {

    final NoteCountQuery syncCallback;

    final String notebookGuid;

    NotebookUploadStatusConsumer(NoteCountQuery syncCallback, String notebookGuid) {
        this.syncCallback = syncCallback;
        this.notebookGuid = notebookGuid;
    }

    @Override
    public void accept(Integer code) throws Exception {
        if (code == 200) {
            // Only checks that the callback is present; it is not used on this branch.
            Objects.requireNonNull(syncCallback);
            // After clearing, later upload broadcasts no longer match a stored guid, so the
            // receiver skips the update for them.
            AccountUtils.accountManager().getAccount().getAccountInfo().setZyNotebookGuid("");
        } else {
            // The subscriber emits success only for 200, so this branch is reached only if another
            // source supplies a different code.
            syncCallback.countNotesByGuid(notebookGuid);
        }
    }
}
