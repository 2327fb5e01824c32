/*
 * Models the version-history screen as loaded versions, loading, or empty.
 */
package com.evernote.ui.note.nativehistory

sealed class HistoryState{
    data class Content(val versions: List<NativeHistoryVersion>): HistoryState()
    object Loading: HistoryState()
    object Empty: HistoryState()
}
