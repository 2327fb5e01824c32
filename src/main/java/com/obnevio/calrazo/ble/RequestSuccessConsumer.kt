/*
 * Success callback for asynchronous requests that logs the write outcome, which may be false for a
 * failed write, and takes no other action.
 */
package com.obnevio.calrazo.ble

import logging3.Timber as b
import io.reactivex.functions.Consumer

internal object RequestSuccessConsumer : Consumer<Boolean?> {
    override fun accept(t: Boolean?) {
        if (b.isLoggable(4, null)) {
            b.log(4, null, null, "[EVER_PIN] - issue request result: success=$t")
        }
    }
}
