/*
 * Handles the result of a note lock request by reloading the note from the server in every case.
 * The outcome decides only which success callback the reload gets and whether a tracking event is
 * recorded.
 */
package com.evernote.ui.note;

import app.sync.NoteLockManager;
import app.sync.SyncResult2;

import java.util.Objects;

public final class NoteLoadCallback implements NoteLockManager.LockCallback {

    public final CeNoteFragment fragment;

    public final boolean reloadFlag;

    public final CeNoteFragment.SuccessCallback callback;

    public NoteLoadCallback(CeNoteFragment fragment, boolean reloadFlag, CeNoteFragment.SuccessCallback callback) {
        this.fragment = fragment;
        this.reloadFlag = reloadFlag;
        this.callback = callback;
    }

    @Override
    public final void onResult(SyncResult2 result) {
        CeNoteFragment fragment = this.fragment;
        boolean reloadFlag = this.reloadFlag;
        CeNoteFragment.SuccessCallback callback = this.callback;
        int flag = CeNoteFragment.DEFAULT_FLAG;
        Objects.requireNonNull(fragment);
        // Only a non-null result of type 1 passes the caller's callback through. A null result or
        // any other type substitutes a NoteSuccessSentryCallback and records the
        // manuturn_to_rte_noeditlock event.
        if (result != null && result.type == 1) {
            fragment.reloadNoteFromServer(reloadFlag, false, callback);
        } else {
            fragment.reloadNoteFromServer(reloadFlag, false, new NoteSuccessSentryCallback(fragment));
            fragment.trackRteEvent("manuturn_to_rte_noeditlock");
        }
    }
}
