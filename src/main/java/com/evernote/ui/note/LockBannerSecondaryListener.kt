package com.evernote.ui.note

/**
 * "Refresh later" on the banner saying another user changed the note: the note stays as shown and
 * the lock checks stop until they are requested again.
 */
internal class LockBannerSecondaryListener(private val fragment: SingleNoteFragment) : Runnable {

    override fun run() {
        fragment.disableLockCheck()
    }
}
