/*
 * Results of a generate call. NativeHistoryGenerator maps the response code to Success, Limited,
 * Unavailable or Failed.
 */
package com.evernote.ui.note.nativehistory

sealed class NativeHistoryGenerateResult {
    object Unavailable : NativeHistoryGenerateResult()

    object Failed : NativeHistoryGenerateResult()

    object Limited : NativeHistoryGenerateResult()

    object Success : NativeHistoryGenerateResult()

    object Cancelled : NativeHistoryGenerateResult()
}
