/*
 * Shows action notification requests one at a time through an ActionNotificationFactory and
 * publishes each outcome, tagged with the request's correlation id, on a relay. showRequest either
 * shows a request at once or queues it. When a notification ends, doFinally clears the current
 * item and shows the next queued request. Queue and current-item state are touched on the main
 * thread only.
 */
package com.evernote.android.ce.event

import android.annotation.SuppressLint
import androidx.annotation.MainThread
import com.evernote.android.ce.binding.ActionSubmitResult
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class ActionNotificationPipeline(private val factory: ActionNotificationFactory) {
    /**
     * Pairs the showing request with the relay that cancels it early.
     */
    private class Item(val request: ActionNotificationRequest, val cancelTrigger: Relay<Boolean>)

    private val responseRelay = PublishRelay.create<ActionNotificationResponse>()
    private val pendingRequests = mutableListOf<ActionNotificationRequest>()
    private var currentItem: Item? = null

    @SuppressLint("CheckResult")
    @MainThread
    private fun showSnackbar(request: ActionNotificationRequest) {
        // A non-positive timeout falls back to 5000 ms, so timeoutInMs 0 gives 5000; the same
        // value also bounds the Single through timeout.
        val duration = request.timeoutInMs.takeIf { it > 0 } ?: 5000L

        val cancelTrigger = PublishRelay.create<Boolean>()
        currentItem = Item(request, cancelTrigger)

        // A timeout error and the cancel signal, which makes takeUntil fail with a
        // CancellationException, both become a CANCELLED result, so a shown request ends in a
        // response rather than an error.
        factory.showNotification(request, duration)
            .timeout(duration, TimeUnit.MILLISECONDS)
            .takeUntil(cancelTrigger.toFlowable(BackpressureStrategy.LATEST))
            .onErrorReturnItem(ActionSubmitResult.CANCELLED)
            .map { ActionNotificationResponse(request.correlationId, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                currentItem = null
                // Once the current notification finishes, show the next queued one.
                pendingRequests.removeFirstOrNull()?.let {
                    showSnackbar(it)
                }
            }
            .subscribe(responseRelay)
    }

    fun observeResponses(): Observable<ActionNotificationResponse> {
        return responseRelay
    }

    @MainThread
    fun showRequest(request: ActionNotificationRequest) {
        // Drops queued requests of the same type, so at most one request per type waits, the
        // newest.
        pendingRequests.removeAll { it.type == request.type }

        val currentItem = this.currentItem
        if (currentItem == null) {
            showSnackbar(request)
        } else {
            pendingRequests.add(request)
            // Cancelling a same-type current notification ends it early, and its doFinally then
            // shows the next queued request.
            if (currentItem.request.type == request.type) {
                currentItem.cancelTrigger.accept(true)
            }
        }
    }

    companion object {
        /**
         * Hands a response taken from [observeResponses] to a subscriber's [action].
         */
        fun acceptResponse(action: (Any?) -> Any?, response: Any?) {
            action(response)
        }
    }
}
