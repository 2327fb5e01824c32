package com.evernote.ui.note.nativehistory

/**
 * Title, enml and resources may be null. Guid and usn are always present.
 */
data class NativeHistoryContent(
    val guid: String,
    val usn: Int,
    val title: String?,
    val enml: String?,
    val resources: List<NativeHistoryResource>?
)
