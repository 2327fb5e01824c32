package com.obnevio.calrazo.ble

import a0.a.b
import io.reactivex.functions.Consumer

internal object RequestErrorConsumer : Consumer<Throwable?> {
    /**
     * Errors are logged here and not rethrown, so callers never see them.
     */
    override fun accept(t: Throwable?) {
        if (b.c.a(4, null)) {
            b.c.d(4, null, null, "[EVER_PIN] - issue request failed. $t")
        }
    }
}
