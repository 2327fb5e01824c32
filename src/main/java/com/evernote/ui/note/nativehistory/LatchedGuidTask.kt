/*
 * This task is posted to the main thread by NativeHistoryManager.awaitLocalState. It claims the
 * shared state by moving it from 0 to 1 before preparing the draft, and it always releases the
 * waiter's latch.
 */
package com.evernote.ui.note.nativehistory

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

class LatchedGuidTask(
    val state: AtomicInteger,
    val guid: String,
    val latch: CountDownLatch,
) : Runnable {

    override fun run() {
        try {
            // If the waiter has already timed out and set the state to 2, this compare-and-set
            // fails and the draft is not prepared.
            if (state.compareAndSet(0, 1)) {
                NativeHistoryFragmentTracker.prepareDraft(guid)
            }
        } finally {
            // This runs in finally, so the latch is counted down even when prepareDraft throws.
            latch.countDown()
        }
    }
}
