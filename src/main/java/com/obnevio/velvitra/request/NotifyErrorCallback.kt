/*
 * Error handler that dismisses the progress indicator, then converts the Throwable to an ApiErrors
 * error for the callback, if one is set.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.velvitra.util.ProgressHelper
import com.obnevio.retrofit.error.ApiErrors

internal class NotifyErrorCallback(
    private val callback: RetryHandler?,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ProgressHelper.dismiss()
        callback?.onError(ApiErrors.fromThrowable(error))
    }
}
