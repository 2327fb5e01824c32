/*
 * A singleton handler that logs each Throwable at priority 6 with no message.
 */
package com.obnevio.library

import logging3.Timber as AppLogger

private object ThrowableLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        AppLogger.log(6, null, e, null)
    }
}
