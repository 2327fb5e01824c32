package log

import logging3.Timber

/**
 * Debug log of the AI chat screens, written through the app's logger.
 */
object AiLog {
    fun d(message: String) {
        Timber.d { message }
    }
}
