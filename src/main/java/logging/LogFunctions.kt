package logging

import android.util.Log
import logging3.Timber

/**
 * Short top-level log calls. They log with no tag through the planted trees of [Timber], and build
 * nothing when the level is not loggable.
 */
fun logI(message: String) {
    Timber.i { message }
}

fun logW(message: String) {
    Timber.w { message }
}

fun logE(message: String, error: Throwable? = null) {
    Timber.e(error) { message }
}

fun logInfo(message: String) {
    Timber.i { message }
}

fun logError(message: String, error: Throwable? = null) {
    Timber.e(error) { message }
}

/**
 * Logs the message at error level without the cause's stack trace.
 */
fun logErrorIgnoringCause(message: String, error: Throwable? = null) {
    if (Timber.isLoggable(Log.ERROR, null)) {
        Timber.log(Log.ERROR, null, null, if (error == null) message else "$message: $error")
    }
}

fun logErrorWithMessage(message: String, error: Throwable?) {
    Timber.e(error) { message }
}
