/*
 * Wraps each received Throwable in an ApiError through ApiErrors.fromThrowable and passes it to
 * the optional handler's onError, skipping when the handler is null.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.error.ApiErrors
import app.functional.UnaryFunction

internal class ErrorCallbackFunctionV(
        private val callback: RetryHandler?) : UnaryFunction<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        callback?.onError(ApiErrors.fromThrowable(throwable))
    }
}
