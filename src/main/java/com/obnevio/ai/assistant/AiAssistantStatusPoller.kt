/*
 * Polls the status of pending assistant keys in batches while the mode is OTHER, and tells the
 * listener about each key that completes. Every public entry point posts its work to the
 * scheduler, and network calls run on the coroutine scope and post their results back. A cycle
 * runs from scheduleNextPoll to pollNow to handleResults, which schedules the next cycle after
 * pollIntervalMs while keys remain. The generation counter lets reset discard results from queries
 * started before it.
 */
package com.obnevio.ai.assistant

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging3.Timber as Logger

internal class AiAssistantStatusPoller(
    private val statusApi: AiAssistantClient,
    private val accountProvider: AiAssistantClientProvider,
    private val statusListener: Callback,
    private val scheduler: TimeoutScheduler,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val pollIntervalMs: Long = 3_000L
) {
    /**
     * SupervisorJob stops one failed or cancelled poll job from cancelling the scope, so later
     * cycles can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + ioDispatcher)
    private val keyTracker = AiAssistantStatusTracker()

    private var mode = ActivityKind.NONE
    /**
     * Null after stopPolling, which makes the next updateKeys treat any account as a change.
     */
    private var accountKey: String? = null
    private var pendingTask: Any? = null
    private var pollJob: Job? = null
    /**
     * Incremented by every reset; a query's result is applied only if this value hasn't changed
     * since the query started.
     */
    private var generation = 0

    fun setMode(value: ActivityKind) {
        scheduler.post {
            if (mode == value) return@post
            mode = value
            if (mode == ActivityKind.OTHER) {
                // Keep pending keys and resume polling.
                scheduleNextPoll()
            } else {
                // Leaving OTHER cancels scheduled and in-flight work but keeps the tracked keys
                // and account, so switching back resumes polling them.
                reset()
            }
        }
    }

    // Replaces the pending set for the current account.
    fun updateKeys(values: Collection<AiAssistantStatusKey>) {
        val snapshot = values.toList()
        scheduler.post {
            val account = accountProvider.client
            if (account == null) {
                stopPolling(resetKeys = true)
                return@post
            }

            // Account change invalidates old pending set and async callbacks.
            if (accountKey != account.accountId) {
                stopPolling(resetKeys = true)
                accountKey = account.accountId
            } else {
                // Same account keeps tracker; only stop in-flight/scheduled poll work.
                reset()
            }

            // Keys whose normalized() returns null are dropped; for example, 10 inputs with 2
            // invalid leave 8 and log "ignored 2 invalid items".
            val validValues = snapshot.mapNotNull { it.normalized() }
            if (validValues.size != snapshot.size) {
                if (Logger.isLoggable(Log.WARN, null)) {
                    Logger.log(Log.WARN, null, null, "AiAssistantStatus ignored ${snapshot.size - validValues.size} invalid items")
                }
            }
            keyTracker.setPending(validValues)

            if (keyTracker.hasNoPending()) return@post
            // Start the first polling cycle.
            scheduleNextPoll()
        }
    }

    /**
     * Replaces the pending keys of the current account; null clears them. Completed keys stay
     * known, so they are not polled again.
     */
    fun setPendingStatusKeys(values: Collection<AiAssistantStatusKey>?) {
        val snapshot = values?.toList()
        scheduler.post {
            // The account isn't checked here; if it differs from accountKey, the next pollNow
            // stops polling and clears the keys.
            reset()
            if (snapshot == null) {
                keyTracker.reset(false)
            } else {
                keyTracker.setPending(snapshot)
                scheduleNextPoll()
            }
        }
    }

    /** Polls the pending keys at once instead of waiting for the next interval. */
    fun triggerPollNow() {
        scheduler.post { scheduleNextPoll() }
    }

    private fun scheduleNextPoll() {
        if (mode != ActivityKind.OTHER || keyTracker.hasNoPending()) return
        // An early trigger replaces the delayed poll; if a query is still running, no second one
        // starts, and that query's handleResults schedules the next cycle.
        cancelPendingTask()
        if (pollJob?.isActive == true) return
        pollNow()
    }

    private fun pollNow() {
        if (mode != ActivityKind.OTHER || keyTracker.hasNoPending()) return
        val account = accountProvider.client ?: run {
            stopPolling(resetKeys = true)
            return
        }

        if (account.accountId != accountKey) {
            stopPolling(resetKeys = true)
            return
        }

        val currentGeneration = generation
        // Pending keys are sent in batches of at most 50; for example, 120 keys become batches of
        // 50, 50 and 20.
        val snapshot = keyTracker.getPendingList().chunked(50)
        pollJob = scope.launch {
            val batchResults = ArrayList<BatchQueryResult>()
            for (batch in snapshot) {
                // Network call is always executed off the main thread.
                val result = statusApi.handleRequest(account.authToken.orEmpty(), batch)
                batchResults.add(BatchQueryResult(batch, result))
                // Once auth fails, the remaining batches are skipped, since handleResults stops
                // polling on that result.
                if (result is AiAssistantResult.AuthFailure) break
            }
            scheduler.post {
                // A reset since launch makes this result stale, so it is dropped without touching
                // pollJob.
                if (currentGeneration != generation) return@post
                pollJob = null
                // Apply remove-completed only for the account that started this query.
                handleResults(account.accountId, batchResults)
            }
        }
    }

    private fun handleResults(accountId: String, batchResults: List<BatchQueryResult>) {
        if (mode != ActivityKind.OTHER) return
        val account = accountProvider.client ?: run {
            stopPolling(resetKeys = true)
            return
        }
        // Results apply only if both the current account and accountKey still match the account
        // that started the query.
        if (account.accountId != accountId || accountKey != accountId) {
            stopPolling(resetKeys = true)
            return
        }

        for ((batch, result) in batchResults) {
            when (result) {
                is AiAssistantResult.AuthFailure -> {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, null, "AiAssistantStatus auth failed: ${result.message}")
                    }
                    // This clears the tracking and accountKey, so polling resumes only after keys
                    // are set again.
                    stopPolling(resetKeys = true)
                    return
                }

                is AiAssistantResult.Success -> {
                    val completed = keyTracker.resolveStatuses(batch, result.items)
                    completed.forEach {
                        // onComplete is called once per completed key and is given no key.
                        statusListener.onComplete()
                    }
                }

                is AiAssistantResult.InvalidRequest -> {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, null, "AiAssistantStatus invalid batch: ${result.message}")
                    }
                    // A rejected batch is marked completed so its keys aren't requested again.
                    keyTracker.markCompleted(batch)
                }

                is AiAssistantResult.RetryableFailure -> {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, null, "AiAssistantStatus query will retry: ${result.message}")
                    }
                    // Keep keys pending and retry on next fixed interval.
                }
            }
        }

        if (keyTracker.hasNoPending()) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "AiAssistantStatus polling completed")
            }
            return
        }

        cancelPendingTask()
        // Schedule the next query cycle once the previous query finishes.
        if (mode == ActivityKind.OTHER && !keyTracker.hasNoPending()) {
            // When it fires, the delayed task runs scheduleNextPoll, which checks mode and pending
            // keys again.
            pendingTask = scheduler.schedule(pollIntervalMs, ::scheduleNextPoll)
        }
    }

    private fun stopPolling(resetKeys: Boolean) {
        reset()
        keyTracker.reset(resetKeys)
        accountKey = null
    }

    private fun reset() {
        // Bumping generation first makes any query result still being posted back be ignored.
        generation += 1
        cancelPendingTask()
        pollJob?.cancel()
        pollJob = null
    }

    private fun cancelPendingTask() {
        pendingTask?.let(scheduler::cancel)
        pendingTask = null
    }

    private data class BatchQueryResult(
        val batch: List<AiAssistantStatusKey>,
        val result: AiAssistantResult
    )
}
