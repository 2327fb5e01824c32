package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.error.ApiErrors

// Completes the wrapped callback whether the request succeeded or failed.
class ForwardingCallbackU internal constructor(
        private val callback: RetryHandler?) : RetryHandler {

    /**
     * This handler always calls cancel on the wrapped handler, never onError, so the wrapped
     * handler cannot tell success from failure.
     */
    override fun cancel() {
        callback?.cancel()
    }

    override fun onError(e: ApiErrors.ApiError) {
        callback?.cancel()
    }
}
