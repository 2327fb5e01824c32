package com.evernote.client

import android.net.Uri
import app.sync.NoteSync
import com.evernote.Evernote
import com.evernote.publicinterface.PublicNoteUrl
import com.evernote.ui.helper.NotePermissionHelper
import edam.EDAMNotFoundException

/**
 * Brings the service's copy of one note into the account's database, through the session that may read it
 * (the account's own, a linked notebook's, a single shared note's, or a public link's).
 */
class NoteSyncer(private val account: Account2) {

    /**
     * Fetches the note's metadata from the service and stores it; clearEnml: the stored content is dropped (for a
     * note without local changes) so that it is downloaded again. False without a guid or a session that may read
     * the note; the service's errors (a note it no longer has: see isNoteNotFound) are thrown.
     */
    @Throws(Exception::class)
    fun syncNote(guid: String?, clearEnml: Boolean): Boolean {
        val noteGuid = guid ?: return false
        val helper = account.noteHelper()
        val linked = helper.isLinked(noteGuid, false)
        val business = linked && helper.isBusinessNote(noteGuid)
        val session = NotePermissionHelper.getNoteSession(noteGuid, account) ?: return false
        val connection = session.getSyncConnection()
        try {
            val note = NoteSync.getInstance().fetchNote(noteGuid, session, connection)
            NoteSync.getInstance().updateLocalNote(account, noteGuid, note, linked, business, session, connection,
                    note.getNotebookGuid(), null, clearEnml, null)
        } finally {
            connection.release()
        }
        return true
    }

    /**
     * Fetches the note a public link names (https://<host>/shard/<shard>/sh/<guid>/<key>) through the link's
     * session and stores it as a note of the account, its content to be downloaded again. False for any other uri.
     */
    @Throws(Exception::class)
    fun syncPublicNote(uri: Uri?): Boolean {
        val url = PublicNoteUrl.parse(uri ?: return false) ?: return false
        val session = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo())
                .getSingleSessionForPublicNote(url) ?: return false
        val connection = session.getSyncConnection()
        try {
            val note = NoteSync.getInstance().fetchNote(url.getNoteGuid(), session, connection)
            NoteSync.getInstance().updateLocalNote(account, url.getNoteGuid(), note, false, false, session, connection,
                    note.getNotebookGuid(), null, true, null)
        } finally {
            connection.release()
        }
        return true
    }

    /** The service answered that it has no such note (it was deleted for good, or never shared with the user). */
    fun isNoteNotFound(e: Exception): Boolean = e is EDAMNotFoundException || e.cause is EDAMNotFoundException
}
