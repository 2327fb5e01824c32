/*
 * Downloads the server copy of the fragment's note and compares its update sequence number with
 * the locally stored one. When the sync banner's visibility disagrees with whether the server copy
 * is newer, it flips the banner on the UI thread; any failure is only logged.
 */
package com.evernote.ui;

import app.image.Note;
import app.sync.NoteSync;

class LowMemoryStateChecker implements Runnable {
    final NewNoteFragment fragment;

    LowMemoryStateChecker(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void run() {
        try {
            Note downloadNote = NoteSync.getInstance().downloadNote(this.fragment.getAccount(), this.fragment.getNoteGuid2());
            int e = this.fragment.getAccount().noteHelper().getUsn(this.fragment.getNoteGuid2(), this.fragment.isLinked);
            NewNoteFragment.LOG.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + (downloadNote.getUpdateSequenceNum() > e), null);
            final boolean isTopBannerVisible = this.fragment.isTopBannerVisible();
            // Example: server USN 12 and local 10 make "newer" true, so a hidden banner (false)
            // mismatches and updateSyncBanner(true) is posted; equal states post nothing.
            if (isTopBannerVisible != (downloadNote.getUpdateSequenceNum() > e)) {
                ((EvernoteFragmentActivity) this.fragment.mActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LowMemoryStateChecker.this.fragment.updateSyncBanner(!isTopBannerVisible);
                    }
                });
            }
        } catch (Throwable th) {
            NewNoteFragment.LOG.error("checkLowMemoryState: fail", th);
        }
    }
}
