package com.evernote.ui.helper

import android.os.AsyncTask
import com.evernote.client.Account2
import com.evernote.deletion.DeletionTracker
import com.evernote.publicinterface.ProviderContract
import lock.DraftLockManager
import logging3.Timber

/**
 * Moves one note to the trash outside the multi-select flow (a note deleted from its own screen or
 * dialog): the note is marked inactive and dirty in its notes table, so the next sync sends the
 * deletion.
 */
object NoteDeleteHelper {

    /** The task that deletes [guid] of [account]; [linked] picks the linked notes table. Run it with execute. */
    @JvmStatic
    fun deleteNote(account: Account2, guid: String, linked: Boolean): DeleteNoteTask =
        DeleteNoteTask(account, guid, linked)

    /**
     * Deletes the note in the background while the draft lock on its guid is held, so an open
     * editor does not save over it. The one parameter of execute is how many more times a delete
     * that changed no row is tried (0: once); the result is the number of rows changed.
     */
    class DeleteNoteTask(
        private val account: Account2,
        private val guid: String,
        private val linked: Boolean
    ) : AsyncTask<Int, Void, Int>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Int?): Int {
            val retries = params.firstOrNull() ?: 0
            val lockManager = DraftLockManager.getInstance()
            lockManager.lock(guid)
            try {
                // The title is read before the delete so that it can be passed to tracking.
                val title = account.notes().getNoteTitle(guid, linked)
                var rows = 0
                var attempt = 0
                while (rows <= 0 && attempt <= retries) {
                    rows = account.notes().deleteNote(guid, ProviderContract.getNotesUri(false, linked))
                    attempt++
                }
                if (rows > 0) {
                    DeletionTracker.track("via note dialog", title)
                } else {
                    Timber.w { "deleteNote - no row changed for $guid" }
                }
                return rows
            } catch (e: Exception) {
                Timber.e(e) { "deleteNote - failed deleting note $guid" }
                return 0
            } finally {
                lockManager.unlock(guid)
            }
        }
    }
}
