package com.evernote.data.restrictions

import app.image.NotebookRestrictions

/**
 * Converts notebook restrictions to and from the permissions bitmask stored in the database
 * (remote_notebooks.permissions, workspaces.notebook_restrictions). A set bit means the action is
 * allowed, so masks combine with AND (the queries AND with -1 when there is nothing to combine).
 * Bit order: create, update, expunge, share, share with business, email notes, create shared
 * notebooks, rename notebook, move note, set in my list, in-app reminder notification.
 */
object NotebookRestrictionsUtil {

    @JvmStatic
    fun fromInt(permissions: Int): NotebookRestrictions {
        fun denied(bit: Int) = (permissions and (1 shl bit)) == 0
        return NotebookRestrictions().apply {
            isNoCreateNotes = denied(0)
            isNoUpdateNotes = denied(1)
            isNoExpungeNotes = denied(2)
            isNoShareNotes = denied(3)
            isNoShareNotesWithBusiness = denied(4)
            isNoEmailNotes = denied(5)
            isNoCreateSharedNotebooks = denied(6)
            isNoRenameNotebook = denied(7)
            isNoCanMoveNote = denied(8)
            isNoSetInMyList = denied(9)
            isNoSetReminderNotifyInApp = denied(10)
        }
    }

    @JvmStatic
    fun toInt(restrictions: NotebookRestrictions): Int {
        val flags = booleanArrayOf(
            restrictions.isNoCreateNotes, restrictions.isNoUpdateNotes, restrictions.isNoExpungeNotes,
            restrictions.isNoShareNotes, restrictions.isNoShareNotesWithBusiness, restrictions.isNoEmailNotes,
            restrictions.isNoCreateSharedNotebooks, restrictions.isNoRenameNotebook, restrictions.isNoCanMoveNote,
            restrictions.isNoSetInMyList, restrictions.isNoSetReminderNotifyInApp
        )
        var permissions = 0
        flags.forEachIndexed { bit, denied -> if (!denied) permissions = permissions or (1 shl bit) }
        return permissions
    }

    /** The restrictions of a notebook nothing is known about: everything allowed. */
    @JvmStatic
    fun defaultRestrictions(): NotebookRestrictions = NotebookRestrictions()
}
