package com.evernote.ui.note

/**
 * Told by the web-view editor of a note when the user taps to edit it; returns true when the
 * listener handled the tap itself (so the editor does not start editing in place).
 */
interface ICeNoteRichTextListener {
    fun onEditClicked(): Boolean
}
