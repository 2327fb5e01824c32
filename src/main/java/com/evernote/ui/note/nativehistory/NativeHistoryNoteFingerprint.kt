/*
 * Holds a note's title, content hash and length, compared field by field.
 */
package com.evernote.ui.note.nativehistory

data class NativeHistoryNoteFingerprint(
    val title: String,
    val contentHash: String,
    val contentLength: Int,
)
