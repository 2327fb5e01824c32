package com.evernote.client

import app.sync.NoteLockManager
import app.sync.SyncResult2
import logging2.Logger2

/**
 * Takes or gives back the service's edit lock of one note for the account, through the account's lock manager:
 * a note with a lock holder is locked for this user, a note without one is unlocked.
 */
class NoteLocker(private val account: Account2) {

    /** The request that makes holder the note's lock holder (null: nobody holds it); nothing is sent before execute. */
    fun setLockHolder(holder: String?, guid: String?): Request = Request(holder, guid)

    inner class Request(private val holder: String?, private val guid: String?) {

        /** Sends the request (the lock manager runs it off the main thread); the outcome is logged. */
        fun execute() {
            val noteGuid = guid ?: return
            val helper = account.noteHelper()
            val linked = helper.isLinked(noteGuid, false)
            val business = linked && helper.isBusinessNote(noteGuid)
            val callback = NoteLockManager.LockCallback { result: SyncResult2? ->
                LOG.debug("setLockHolder($holder, $noteGuid): result code " + result?.code, null)
            }
            if (holder != null) {
                account.getCacheManager().lockNote(noteGuid, linked, business, callback)
            } else {
                account.getCacheManager().unlockNote(noteGuid, linked, business, callback)
            }
        }
    }

    companion object {
        private val LOG: Logger2 = Logger2.forClass(NoteLocker::class.java)
    }
}
