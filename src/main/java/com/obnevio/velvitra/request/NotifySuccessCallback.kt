/*
 * For either result, true or false, dismisses the progress indicator and then calls cancel on the
 * callback, if present.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.velvitra.util.ProgressHelper

internal class NotifySuccessCallback(
    private val callback: RetryHandler?,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        ProgressHelper.dismiss()
        callback?.cancel()
    }
}
