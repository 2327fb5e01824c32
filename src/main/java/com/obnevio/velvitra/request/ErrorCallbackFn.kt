/*
 * Converts a stream error with ApiErrors.fromThrowable and passes it to the handler, if any.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.error.ApiErrors
import app.errors.RetryHandler

internal class ErrorCallbackFn(private val callback: RetryHandler?) : Function1<Throwable?, Unit> {
    override fun invoke(it: Throwable?) {
        callback?.onError(ApiErrors.fromThrowable(it))
    }
}
