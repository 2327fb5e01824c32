package com.obnevio.velvitra.request

/**
 * Receives a throwable and does not pass it on.
 */
internal object ErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Logger
    }
}
