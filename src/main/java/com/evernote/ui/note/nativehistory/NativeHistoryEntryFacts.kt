package com.evernote.ui.note.nativehistory

/**
 * Immutable set of flags for one note-history entry, with a nullable guid and an integer kind.
 */
data class NativeHistoryEntryFacts(
    val guid: String?,
    val rte: Boolean,
    val deleted: Boolean,
    val aiMedia: Boolean,
    val outlineBlockEditor: Boolean,
    val rteHistoryDetail: Boolean,
    val preview: Boolean,
    val marker: Boolean,
    val kind: Int,
    val space: Boolean,
    val readOnly: Boolean,
    val personalNote: Boolean,
    val noteOwner: Boolean,
)
