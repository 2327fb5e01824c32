/*
 * Error callback for a failed delete: it reports UploadResult.UNKNOWN with the thrown error to the
 * optional callback, then writes an INFO log line when that level is loggable.
 */
package com.obnevio.library.http

import android.util.Log
import com.obnevio.library.SyncCallback
import com.obnevio.library.types.UploadResult
import logging3.Timber as b_2

internal class DeleteFailureHandler(
        private val callback: SyncCallback?) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback?.onError(UploadResult.UNKNOWN, error)
        if (b_2.isLoggable(Log.INFO, null)) {
            b_2.log(Log.INFO, null, null, "deleteFileOnSDCard failed error = $error")
        }
    }
}
