package com.obnevio.velvitra.request

/**
 * Null-tolerant error sink; any input returns normally without rethrowing.
 */
internal object LogErrorSinkConsumer : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // Only touches the shared instance; the error itself is ignored.
        ThrowableConsumer.INSTANCE
    }
}
