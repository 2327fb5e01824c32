/*
 * Logs a failed scan's throwable as a tagged message at level 3, only when that level is loggable.
 */
package com.obnevio.ralverix.activity

import logging3.Timber as Logger

internal object ScanErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - RalveRixContentBaseActivity.java-line367 error:$error")
        }
    }
}
