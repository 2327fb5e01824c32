/*
 * Decorates an optional RetryHandler: cancel and onError both dismiss the progress indicator
 * before forwarding, and each error is rewrapped with the value 1000 first.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.velvitra.util.ProgressHelper
import com.obnevio.retrofit.error.ApiErrors

class ClearingCallbackWrapper(
    private val callback: RetryHandler?,
) : RetryHandler {
    override fun cancel() {
        ProgressHelper.dismiss()
        callback?.cancel()
    }

    override fun onError(e: ApiErrors.ApiError) {
        ProgressHelper.dismiss()
        callback?.onError(ApiErrors.ApiError(e, 1000))
    }
}
