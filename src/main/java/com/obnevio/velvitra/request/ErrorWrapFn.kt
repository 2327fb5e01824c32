/*
 * Wraps a stream error in an ApiError with code 1000 for the handler, if any; expects a non-null
 * throwable.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.error.ApiErrors
import app.errors.RetryHandler

internal class ErrorWrapFn(private val callback: RetryHandler?) : Function1<Throwable?, Unit> {
    override fun invoke(it: Throwable?) {
        callback?.onError(ApiErrors.ApiError(it!!, 1000))
    }
}
