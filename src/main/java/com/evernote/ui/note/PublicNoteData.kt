package com.evernote.ui.note

/**
 * The data of a note opened through a public share link: the share key from the link, or none
 * when the note was not opened through one.
 */
class PublicNoteData private constructor(val shareKey: String?) {

    companion object {
        @JvmStatic
        fun fromKey(shareKey: String?): PublicNoteData = PublicNoteData(shareKey)
    }
}
