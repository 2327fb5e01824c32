/*
 * Writes a failure's message to the debug log with a fixed tag prefix when that level is enabled.
 */
package com.obnevio.ralverix.activity

import logging3.Timber as b
import io.reactivex.functions.Consumer

/** Logs a failed operation at debug level. */
internal class ScanErrorConsumer : Consumer<Any> {
    override fun accept(t: Any) {
        // A value that is not a Throwable makes this cast throw.
        val e = t as Throwable
        val logger = b
        if (logger.isLoggable(3, null)) {
            logger.log(
                3, null, null,
                "[SCAN_PEN] - " + ("RalveRixContentBaseActivity.java-line367 error:" + e.message)
            )
        }
    }

    companion object {
        /**
         * Holds no state, so one shared instance can serve every subscription.
         */
        @JvmField
        val INSTANCE = ScanErrorConsumer()
    }
}
