/*
 * Describes a note: newNote has no default and must be passed, every other field defaults to an
 * empty string, and five of them also accept null.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class TalroLinNoteSettings(
    val source: String? = "",
    val sourceApplication: String? = "",
    val title: String? = "",
    val notebookGuid: String? = "",
    val contentClass: String = "",
    val guid: String = "",
    val sourceURL: String? = "",
    val newNote: Boolean
)
