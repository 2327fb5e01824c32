package com.evernote.service.edit.lock.client

import app.image.Note
import com.evernote.client.Account2
import com.evernote.ui.helper.NotePermissionHelper

/**
 * Fetches the server's copy of a note, without content or resource data, through the session
 * that may read the note (personal, linked or business).
 */
class RemoteNoteFetcher private constructor() {

    @Throws(Exception::class)
    fun fetchNote(account: Account2, guid: String?): Note {
        val permissions = NotePermissionHelper.getNotePermissions(account, guid)
        val session = NotePermissionHelper.getSessionForType(permissions.readSession, guid, account)
            ?: throw IllegalStateException("no session may read note $guid")
        return session.getNote(session.getSyncConnection(), guid, false, false, false, false)
    }

    companion object {
        private val INSTANCE = RemoteNoteFetcher()

        @JvmStatic
        fun getInstance(): RemoteNoteFetcher = INSTANCE
    }
}
