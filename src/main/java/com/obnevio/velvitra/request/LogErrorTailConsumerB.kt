package com.obnevio.velvitra.request

/**
 * Takes a nullable Throwable and returns normally whatever it receives.
 */
internal object LogErrorTailConsumerB : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        // Only touches the shared instance; the error itself is ignored.
        ThrowableConsumer.INSTANCE
    }
}
