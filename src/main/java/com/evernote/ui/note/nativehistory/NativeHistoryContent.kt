package com.evernote.ui.note.nativehistory

/**
 * Title and enml may be null. Guid, usn and the resource list are always present.
 */
data class NativeHistoryContent(
    val guid: String,
    val usn: Int,
    val title: String?,
    val enml: String?,
    val resources: List<NativeHistoryResource>
)
