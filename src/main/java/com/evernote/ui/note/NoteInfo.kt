package com.evernote.ui.note

import com.evernote.client.Account2
import com.evernote.task.util.TaskNoteUtil
import com.evernote.ui.helper.NoteHelper
import com.evernote.ui.helper.Permissions

/**
 * What the note screen's menu needs to know of the open note besides its cursor: whether it is a
 * note of a co-space, and whether that co-space belongs to another user. Read off the UI thread.
 */
class NoteInfo(
    private val guid: String,
    val isSpaceNote: Boolean,
    val isVelviTraNote: Boolean,
    private val ownedByUser: Boolean = false,
) {

    fun getGuid(): String = guid

    /** True for a note of one of the account's own notebooks (not shared with it, linked or business). */
    fun isOwnedByUser(): Boolean = ownedByUser

    /** A reminder is a note attribute: a note whose attributes may not be set gets none. */
    fun isReminderRestricted(permissions: Permissions?): Boolean = permissions != null && permissions.noSetNoteAttributes

    companion object {
        @JvmStatic
        fun load(account: Account2, guid: String, linked: Boolean): NoteInfo {
            // A co-space note is never in a linked notebook.
            val spaceNote = !linked && TaskNoteUtil.isSpaceNote(guid)
            // A failed lookup counts as not owned.
            val owned = try {
                NoteHelper.NoteSpace.PERSONAL == account.noteHelper().getNoteSpace(guid)
            } catch (e: Exception) {
                false
            }
            return NoteInfo(guid, spaceNote, spaceNote && account.uiHelper.isVelviTraNote(guid), owned)
        }
    }
}
