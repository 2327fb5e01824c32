package logging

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
