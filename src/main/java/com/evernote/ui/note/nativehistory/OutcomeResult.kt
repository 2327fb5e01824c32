/*
 * The outcome of a restore: either Succeeded, or Failed carrying the failure and a flag that says
 * whether to restore the parked editor.
 */
package com.evernote.ui.note.nativehistory

sealed class OutcomeResult {

    data class Failed(val failure: NativeHistorySaveOutcome, val restoreParkedEditor: Boolean) : OutcomeResult()

    object Succeeded : OutcomeResult()
}
