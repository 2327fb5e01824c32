/*
 * Chains space sync steps. When the notebook step reports completion through cancel, it logs the
 * space guid at INFO and starts the notes metadata request for the same space. On error it logs
 * and forwards the error unchanged to the original handler.
 */
package com.obnevio.velvitra.request

import android.util.Log
import app.errors.RetryHandler
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.error.ApiErrors

class SpaceSyncCallback internal constructor(
        private val manager: VelviTraMemberRequestManager,
        private val space: SpaceProto,
        private val callback: RetryHandler?
) : RetryHandler {
    override fun cancel() {
        val logTag = manager.loggerTag
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, StringBuilder("requestNoteBooksForAllData --- success ")
                    .append(space.guid).toString())
        }
        // The original handler is passed on, so the notes step, not this callback, completes it.
        manager.requestNotesMetaForAllData(space, callback)
    }

    override fun onError(e: ApiErrors.ApiError) {
        val logTag = manager.loggerTag
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, StringBuilder("requestNoteBooksForAllData --- failed ")
                    .append(space.guid).toString())
        }
        callback?.onError(e)
    }
}
