package com.evernote.ui.note

/**
 * "Refresh now" on the banner saying another user changed the note: the note is synced and shown
 * again at once.
 */
internal class LockBannerPrimaryListener(private val fragment: SingleNoteFragment) : Runnable {

    override fun run() {
        fragment.runSyncInBackground(true)
    }
}
