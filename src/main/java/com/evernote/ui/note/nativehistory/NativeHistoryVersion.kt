/*
 * Describes one note version by usn, save time, title and a current flag.
 */
package com.evernote.ui.note.nativehistory

data class NativeHistoryVersion(
    val usn: Int,
    val savedAt: Long,
    val title: String,
    val current: Boolean,
)
