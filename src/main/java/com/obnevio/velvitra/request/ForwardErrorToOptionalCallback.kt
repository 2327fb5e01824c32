/*
 * Converts any Throwable into an ApiErrors error and passes it on; when the callback is null
 * nothing happens.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.error.ApiErrors

internal class ForwardErrorToOptionalCallback(
    private val callback: RetryHandler?,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback?.onError(ApiErrors.fromThrowable(error))
    }
}
