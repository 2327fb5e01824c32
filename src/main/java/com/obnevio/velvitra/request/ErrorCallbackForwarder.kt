/*
 * Wraps a Throwable with ApiErrors.fromThrowable and reports it to the RetryHandler; with a null
 * handler nothing happens.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.error.ApiErrors

internal class ErrorCallbackForwarder(
    private val callback: RetryHandler?
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        callback?.onError(ApiErrors.fromThrowable(e))
    }
}
