/*
 * schedule returns a token for cancel; post submits a task without a delay.
 */
package com.obnevio.ai.assistant

internal interface TimeoutScheduler {
    fun schedule(timeoutMillis: Long, task: () -> Unit): Any

    fun cancel(token: Any)

    fun post(task: () -> Unit)
}
