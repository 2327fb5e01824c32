/*
 * Wraps an optional RetryHandler for a space-detail request, logging at INFO level under the
 * manager's tag, then forwarding cancel and onError to the wrapped handler.
 */
package com.obnevio.velvitra.request

import android.util.Log
import app.errors.RetryHandler
import com.obnevio.retrofit.error.ApiErrors

class SpaceDetailCallback(
    private val manager: VelviTraManager, 
    private val callback: RetryHandler?,
    private val spaceGuid: String
) : RetryHandler {
    override fun cancel() {
        val tag = manager.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            // The cancel path is logged as a success for this space guid.
            Log.i(tag, "getSpaceDetailData --- success $spaceGuid")
        }
        callback?.cancel()
    }

    override fun onError(e: ApiErrors.ApiError) {
        val tag = manager.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "getSpaceDetailData --- failed $spaceGuid")
        }
        callback?.onError(e)
    }
}
