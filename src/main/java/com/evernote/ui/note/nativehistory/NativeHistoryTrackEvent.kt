/*
 * Holds the category, action and label strings for one tracker event.
 */
package com.evernote.ui.note.nativehistory

data class NativeHistoryTrackEvent(
    val category: String,
    val action: String,
    val label: String,
)
