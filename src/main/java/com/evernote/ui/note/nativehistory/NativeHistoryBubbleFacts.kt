/*
 * Groups seven flags and version codes into one immutable value with generated equality.
 */
package com.evernote.ui.note.nativehistory

data class NativeHistoryBubbleFacts(
    val preview: Boolean,
    val kind: Int,
    val previousVersionCode: Int,
    val currentVersionCode: Int,
    val alreadyShown: Boolean,
    val otherGuideShowing: Boolean,
    val hasAnchor: Boolean
)
