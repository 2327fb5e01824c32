/*
 * Error handler that dismisses the progress indicator first, then forwards the Throwable as an
 * ApiErrors error to the callback, if present.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.velvitra.util.ProgressHelper
import com.obnevio.retrofit.error.ApiErrors

internal class NotifyErrorCallbackWithClear(
    private val callback: RetryHandler?,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ProgressHelper.dismiss()
        callback?.onError(ApiErrors.fromThrowable(error))
    }
}
