/*
 * Forwards cancel and onError to the wrapped RetryHandler. When the delegate is null, both calls
 * do nothing.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.error.ApiErrors
import app.errors.RetryHandler

class DelegatingRequestCallback internal constructor(private val delegate: RetryHandler?) :
    RetryHandler {

    override fun cancel() {
        delegate?.cancel()
    }

    override fun onError(error: ApiErrors.ApiError) {
        delegate?.onError(error)
    }
}
