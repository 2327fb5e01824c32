package com.obnevio.velvitra.request

/**
 * Accepts a null error and always returns normally, never rethrowing.
 */
internal object LogJoinErrorConsumer : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // Only touches the shared instance; the error itself is ignored.
        ThrowableConsumer.INSTANCE
    }
}
