/*
 * Result of a sync request: a code, a type, an optional lock status or error and a retry flag, set
 * once through the three factories. avatars, localUsn and flagged are mutable extras that callers
 * fill in afterwards.
 */
package app.sync;

import app.model2.NoteLockStatus;

import com.evernote.ui.avatar.AvatarEntry;

import java.util.Map;

public final class SyncResult2 {

    public final int code;
    public final int type;
    public final NoteLockStatus note;
    public final Throwable error;
    public final boolean retry;
    public Map<Integer, AvatarEntry> avatars;
    public int localUsn;
    public boolean flagged;

    private SyncResult2(int code, int type, NoteLockStatus note, Throwable error, boolean retry) {

        this.code = code;
        this.type = type;
        this.note = note;
        this.error = error;
        this.retry = retry;
    }

    public static SyncResult2 ofError(int code, int type, Throwable error) {

        return new SyncResult2(code, type, null, error, false);
    }

    public static SyncResult2 ofRetry(boolean retry) {

        // Retry results always use code 5 and type 1, with no note and no error.
        return new SyncResult2(5, 1, null, null, retry);
    }

    public static SyncResult2 ofNote(int code, NoteLockStatus note) {

        return new SyncResult2(code, 1, note, null, false);
    }

    public boolean isRemoteNewer() {

        // True only when the server sequence number is set, a local one has been recorded as
        // non-zero, and the local one is lower. For example, localUsn 7 against server 9 gives
        // true, while localUsn 0 gives false. Call it only on ofNote results, which carry a note.
        return this.note.isSetNoteUpdateSequenceNumber()
                && this.localUsn != 0
                && this.localUsn < this.note.getNoteUpdateSequenceNumber();
    }

}
