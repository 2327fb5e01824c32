/*
 * Error callback for asynchronous requests that logs the throwable at level 4 when loggable; it
 * neither rethrows nor retries.
 */
package com.obnevio.calrazo.ble

import logging3.Timber as b
import io.reactivex.functions.Consumer

internal object RequestErrorConsumer : Consumer<Throwable?> {
    override fun accept(t: Throwable?) {
        if (b.isLoggable(4, null)) {
            b.log(4, null, null, "[EVER_PIN] - issue request failed. $t")
        }
    }
}
