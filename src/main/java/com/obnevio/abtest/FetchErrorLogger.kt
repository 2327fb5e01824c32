/*
 * A function object that logs a failed experiment fetch, but only when the logger allows that
 * level.
 */
package com.obnevio.abtest

import logging3.Timber as Logger

internal object FetchErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "abtest fetchExperiment failed: $error")
        }
    }
}
