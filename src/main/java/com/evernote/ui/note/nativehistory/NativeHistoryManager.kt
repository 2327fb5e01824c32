/*
 * Restores a note from a history version. fetch queues the work on a single background thread.
 * runFetch hands a set of lambdas to NativeHistoryUtils.performRestore, which decides which of
 * them run and in what order. The outcome is then posted to the main thread and reported through
 * ResultCallback. awaitLocalState blocks the worker for up to 15 s while LatchedGuidTask runs on
 * the main thread, and the two share an AtomicInteger and a latch.
 */
package com.evernote.ui.note.nativehistory

import android.os.Handler
import android.os.Looper
import com.evernote.client.Account2
import com.evernote.publicinterface.ProviderContract
import app.sync.NoteSync
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class NativeHistoryManager(
    private val repository: NoteHistoryRepository,
    private val store: NativeHistoryWriter,
    private val generateClient: NativeHistoryFactory = NativeHistoryGenerator(),
    private val syncManager: NoteSync = NoteSync(),
) {

    /**
     * A single worker thread means concurrent fetch calls run one at a time, in submission order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Bound to the main looper, so callbacks and LatchedGuidTask run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    interface ResultCallback {
        fun onSuccess()

        fun onFailure(failure: NativeHistorySaveOutcome)
    }

    fun fetch(account: Account2, guid: String, content: NativeHistoryContent, callback: ResultCallback) {
        executor.execute {
            runFetch(guid, account, content, callback)
        }
    }

    private fun runFetch(guid: String, account: Account2, content: NativeHistoryContent, callback: ResultCallback) {
        val outcomeResult = NativeHistoryUtils.performRestore(
            NativeHistoryFragmentTracker.isGuid(guid),
            { syncManager.updateServerNote(account, guid, null, null, true) },
            { account.uiHelper.getNoteUsn(guid) },
            { i -> generateClient.create(account, guid, i) },
            { awaitLocalState(guid) },
            {
                var svm: NativeHistoryLocalNote? = null
                // The column indexes 0 to 3 below follow this projection's order. A null title or
                // notebook guid becomes an empty string.
                account.notesProvider.query(ProviderContract.NoteDirectUris.buildUri(guid), arrayOf("title", "updated", "notebook_guid", "usn"), null, null, null).use { cursor ->
                    if (cursor?.moveToFirst() == true) {
                        svm = NativeHistoryLocalNote(
                            cursor.getString(0) ?: "",
                            cursor.getLong(1),
                            cursor.getString(2) ?: "",
                            cursor.getInt(3),
                        )
                    }
                }
                val invoke = svm
                // A missing local row surfaces as an exception inside the lambda; performRestore
                // decides how that is handled.
                if (invoke == null) throw IllegalStateException("local note missing")
                store.writeHistoryNote(account, content, invoke)
            },
            { repository.isContentUnchanged(account, guid) },
        )

        if (outcomeResult == OutcomeResult.Succeeded) {
            handler.post(NativeHistoryRunnable(callback, 0))
        } else if (outcomeResult is OutcomeResult.Failed) {
            handler.post(OutcomeCallbackTask(outcomeResult, callback))
        }
    }

    private fun awaitLocalState(guid: String): Boolean {
        // 0 = pending, 1 = handled on the main thread, 2 = timed out
        val integer = AtomicInteger(0)
        val latch = CountDownLatch(1)
        // This must run off the main thread, because the posted task needs the main thread to
        // count the latch down.
        handler.post(LatchedGuidTask(integer, guid, latch))
        if (!latch.await(15000, TimeUnit.MILLISECONDS)) {
            // The timeout is recorded only if the task has not yet claimed the state. If the task
            // won that race and set the state to 1, it still runs, but this call returns false.
            integer.compareAndSet(0, 2)
            return false
        }
        // Returns true when the task moved the state to 1 before the deadline.
        return integer.get() == 1
    }
}
