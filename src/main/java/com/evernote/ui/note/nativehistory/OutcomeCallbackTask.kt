/*
 * Posted by NativeHistoryManager to deliver a failed restore to the callback. When the failure
 * asks for it, the parked draft is committed first.
 */
package com.evernote.ui.note.nativehistory

class OutcomeCallbackTask(
    val outcome: OutcomeResult,
    val callback: NativeHistoryManager.ResultCallback
) : Runnable {

    override fun run() {
        // runFetch posts this task only for Failed outcomes; any other subtype would fail this
        // cast.
        val outcomeResult = outcome as OutcomeResult.Failed
        if (outcomeResult.restoreParkedEditor) {
            NativeHistoryFragmentTracker.commitDraft()
        }
        callback.onFailure(outcomeResult.failure)
    }
}
