package com.obnevio.ralverix.util

import logging3.Timber

/**
 * Logs this throwable at info level (4) under the given message, as the ralverix code logs its
 * failures ("RALVERIX::...").
 */
fun Throwable.slogI(message: String) {
    if (Timber.isLoggable(4, null)) {
        Timber.log(4, null, this, message)
    }
}
