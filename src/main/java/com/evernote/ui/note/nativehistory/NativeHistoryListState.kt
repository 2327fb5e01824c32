package com.evernote.ui.note.nativehistory

/**
 * What the version list shows after a load: the versions, newest first; no version yet; or the
 * load failed.
 */
sealed class NativeHistoryListState {
    class Success(val versions: List<NativeHistoryVersion>) : NativeHistoryListState()
    object Empty : NativeHistoryListState()
    object Failed : NativeHistoryListState()
}
