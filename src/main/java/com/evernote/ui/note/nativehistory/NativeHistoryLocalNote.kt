/*
 * Immutable value record of a note's title, update time, notebook guid and usn.
 */
package com.evernote.ui.note.nativehistory

data class NativeHistoryLocalNote(
    val title: String,
    val updated: Long,
    val notebookGuid: String,
    val usn: Int
)
