package com.obnevio.velvitra.request

/**
 * Null-tolerant error sink; it returns normally for any input.
 */
internal object LogLeaveErrorConsumer : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // Only touches the shared instance; the error itself is ignored.
        ThrowableConsumer.INSTANCE
    }
}
