/*
 * Runs and schedules work on one Handler's looper, the main looper by default. post runs the
 * action at once when already on that looper and queues it otherwise. schedule always queues with
 * a delay and returns the Runnable as the handle that cancel removes.
 */
package com.obnevio.ai.assistant

import android.os.Handler
import android.os.Looper

/**
 * Main-thread dispatcher based on Handler.
 */
internal class HandlerDispatcher(
    private val handler: Handler = Handler(Looper.getMainLooper())
) : TimeoutScheduler {
    override fun post(action: () -> Unit) {
        if (Looper.myLooper() == handler.looper) {
            action.invoke()
        } else {
            handler.post(InvokeRunnable(action))
        }
    }

    override fun schedule(delayMillis: Long, action: () -> Unit): Any {
        val runnable = Runnable { action() }
        handler.postDelayed(runnable, delayMillis)
        return runnable
    }

    override fun cancel(handle: Any) {
        val target = handle as? Runnable ?: return
        handler.removeCallbacks(target)
    }
}
