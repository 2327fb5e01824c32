package logformat

import logging3.Timber

/**
 * Logs a caught exception as the message's end ("loadAllMaterials catch ex = <ex>"), at the given
 * priority and tag, when that priority is loggable.
 */
object LogFormat {

    @JvmStatic
    fun logWithException(message: String, ex: Throwable?, priority: Int, tag: String?, t: Throwable?) {
        if (Timber.isLoggable(priority, tag)) {
            Timber.log(priority, tag, t, message + ex)
        }
    }
}
