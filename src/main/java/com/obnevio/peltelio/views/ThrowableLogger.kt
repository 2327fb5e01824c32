/*
 * Logs the given throwable at priority 6 with no message.
 */
package com.obnevio.peltelio.views

import logging3.Timber as Logger

object ThrowableLogger : Function1<Throwable, Unit> {

    override fun invoke(throwable: Throwable) {
        Logger.log(6, null, throwable, null)
    }
}
