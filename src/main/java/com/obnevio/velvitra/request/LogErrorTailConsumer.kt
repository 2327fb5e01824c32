package com.obnevio.velvitra.request

/**
 * Accepts null and never rethrows; the error goes nowhere else.
 */
internal object LogErrorTailConsumer : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // Only touches the shared instance; the error itself is ignored.
        ThrowableConsumer.INSTANCE
    }
}
