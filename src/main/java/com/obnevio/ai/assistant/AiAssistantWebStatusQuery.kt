/*
 * Runs one status query against the page. It schedules a timeout, then asks the evaluator to run a
 * script that returns the bridge's message status as JSON text or null. The reply is parsed on the
 * scheduler. Parsed keys go to the sink unless every raw entry was invalid, and failures are only
 * logged. Whichever comes first (the reply, the timeout, or an exception from send) completes the
 * query through finish, and anything that arrives later is ignored.
 */
package com.obnevio.ai.assistant

import android.util.Log
import logging3.Timber as BusinessLogLogger

internal class AiAssistantWebStatusQuery(
    private val evaluator: BridgeResponseSender,
    private val sink: AiAssistantStatusSink,
    private val scheduler: TimeoutScheduler = HandlerDispatcher(),
    private val timeoutMillis: Long = 500L
) {
    fun query(onComplete: () -> Unit) {
        // A plain local flag shared by the timeout task, the posted reply handler and the catch
        // block; no locking guards it.
        var completed = false
        var timeoutToken: Any? = null
        // Completes the query at most once: the first call cancels the pending timeout and invokes
        // onComplete, and every later call returns immediately.
        fun finish() {
            if (completed) {
                return
            }
            completed = true
            val token = timeoutToken
            if (token != null) {
                scheduler.cancel(token)
            }
            timeoutToken = null
            onComplete.invoke()
        }

        // Scheduled before sending, so a reply that never arrives still ends the query after
        // timeoutMillis (500 ms by default).
        timeoutToken = scheduler.schedule(timeoutMillis) {
            if (BusinessLogLogger.isLoggable(Log.WARN, null)) {
                BusinessLogLogger.log(Log.WARN, null, null, "AiAssistantWebStatusQuery result=timeout")
            }
            finish()
        }

        try {
            // The script yields null when the bridge or its getMessageStatus function is missing
            // or throws. evaluateJavascript returns a string result as a JSON string literal,
            // which the parser unwraps a second time.
            evaluator.send("""
                (function() {
                    try {
                        var bridge = window.YXAIWebViewBridge;
                        if (!bridge || typeof bridge.getMessageStatus !== 'function') {
                            return null;
                        }
                        return JSON.stringify(bridge.getMessageStatus());
                    } catch (error) {
                        return null;
                    }
                })();
            """.trimIndent()) { rawResult ->
                scheduler.post {
                    // Checked again after posting, because the timeout may have finished the query
                    // while the reply was waiting in the queue.
                    if (completed) {
                        return@post
                    }
                    when (val result = AiAssistantStatusParser.parse(rawResult)) {
                        is AiAssistantStatusQueryResult.Success -> {
                            // Reports only when the array was empty or at least one key survived.
                            // With rawItemCount 0, an empty list is sent. With 3 raw entries and 1
                            // valid, that one key is sent. With 3 raw and 0 valid, the result is
                            // only logged.
                            if (result.rawItemCount == 0 || result.items.isNotEmpty()) {
                                sink.report(result.items)
                                if (BusinessLogLogger.isLoggable(Log.DEBUG, null)) {
                                    BusinessLogLogger.log(
                                        Log.DEBUG,
                                        null,
                                        null,
                                        "AiAssistantWebStatusQuery result=success rawCount=${result.rawItemCount} validCount=${result.items.size}"
                                    )
                                }
                            } else {
                                if (BusinessLogLogger.isLoggable(Log.WARN, null)) {
                                    BusinessLogLogger.log(
                                        Log.WARN,
                                        null,
                                        null,
                                        "AiAssistantWebStatusQuery result=ignored reason=no_valid_identifiers rawCount=${result.rawItemCount}"
                                    )
                                }
                            }
                        }
                        is AiAssistantStatusQueryResult.Failure -> {
                            if (BusinessLogLogger.isLoggable(Log.WARN, null)) {
                                BusinessLogLogger.log(
                                    Log.WARN,
                                    null,
                                    null,
                                    "AiAssistantWebStatusQuery result=ignored reason=${result.reason}"
                                )
                            }
                        }
                    }
                    // Reached for every outcome of a timely reply, so success, ignored results and
                    // parse failures all complete the query and cancel the timeout.
                    finish()
                }
            }
        } catch (error: Exception) {
            // A send that throws synchronously ends the query at once instead of waiting for the
            // timeout.
            if (BusinessLogLogger.isLoggable(Log.WARN, null)) {
                BusinessLogLogger.log(
                    Log.WARN,
                    null,
                    null,
                    "AiAssistantWebStatusQuery result=ignored reason=evaluate_failed type=${error.javaClass.simpleName}"
                )
            }
            finish()
        }
    }
}
