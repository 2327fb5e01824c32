package com.evernote.ui.note.nativehistory

/**
 * Home guide inputs: already-shown flag and whether the activity is finishing.
 */
data class NativeHistoryGuideFacts(
    val alreadyShown: Boolean,
    val finishing: Boolean
)
