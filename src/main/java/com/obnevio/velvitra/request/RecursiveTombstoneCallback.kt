/*
 * Serves as the RetryHandler handed along tombstone fetches. Its cancel() reads the latest page
 * from the shared Ref and either requests the next page or, once all are read, stores the update
 * count and cancels the outer handler. Errors pass straight to the outer handler.
 */
package com.obnevio.velvitra.request

import android.util.Log
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import com.obnevio.retrofit.error.ApiErrors
import kotlin.jvm.internal.Ref
import app.errors.RetryHandler

class RecursiveTombstoneCallback(
        private val result: Ref.ObjectRef<TombstoneListResponse?>,
        private val manager: VelviTraManager,
        private val spaceId: String,
        private val updateCount: Int,
        private val callback: RetryHandler?
) : RetryHandler {
    /**
     * 墓碑列表未取完时递归请求下一页, 取完后结束同步并通知外部回调
     */
    override fun cancel() {
        // Requires TombstoneResultSetter to have stored a page first; a null element throws here.
        if (result.element!!.offset < result.element!!.total) {
            val tag = manager.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "递归 --- getTombstoneListRequest")
            }
            manager.fetchTombstones(spaceId, updateCount, result.element!!.offset, callback)
        } else {
            manager.updateTombstoneUpdateCount(spaceId, updateCount)
            callback?.cancel()
        }
    }

    override fun onError(error: ApiErrors.ApiError) {
        callback?.onError(error)
    }
}
