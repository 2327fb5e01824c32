/*
 * Converts any Throwable into an ApiErrors error and hands it to the callback; with a null
 * callback the error is dropped.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.error.ApiErrors

internal class ForwardErrorToCallback(
    private val callback: RetryHandler?,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback?.onError(ApiErrors.fromThrowable(error))
    }
}
