package com.obnevio.calrazo.ble

import a0.a.b
import io.reactivex.functions.Consumer

internal object RequestSuccessConsumer : Consumer<Boolean?> {
    /**
     * Only logs; the result never reaches the code that issued the request.
     */
    override fun accept(t: Boolean?) {
        if (b.c.a(4, null)) {
            b.c.d(4, null, null, "[EVER_PIN] - issue request result: success=$t")
        }
    }
}
