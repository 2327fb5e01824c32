package com.obnevio.everscan.ui

import android.util.Log
import io.reactivex.functions.Consumer

/**
 * Ignores the emitted value and only logs that connectGatt has finished.
 */
internal object ConnectGattConsumer : Consumer<Unit> {
    override fun accept(t: Unit?) {
        val logger = a0.a.b.c
        if (logger.a(Log.INFO, null)) {
            logger.d(Log.INFO, null, null, "[SCAN_PEN] - everscan connectGatt completed")
        }
    }

}
