/*
 * Converts a Throwable through ApiErrors.fromThrowable and passes the result to the RetryHandler,
 * when one exists.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.error.ApiErrors

internal class CallbackErrorForwarder(
    private val callback: RetryHandler?
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        callback?.onError(ApiErrors.fromThrowable(e))
    }
}
