/*
 * Middle step of a per-space refresh chain. On success, signalled by cancel, it logs and asks
 * owner to request the tombstone list for the same proto, handing on the original callback. On
 * failure it logs and passes the error to that callback.
 */
package com.obnevio.velvitra.request

import android.util.Log
import app.errors.RetryHandler
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.error.ApiErrors

/**
 * 获取笔记本的成员信息回调
 */
class MemberRequestCallback(val owner: VelviTraMemberRequestManager,
                            private val proto: SpaceProto,
                            private val callback: RetryHandler?): RetryHandler {
    override fun cancel() {
        val TAG = owner.loggerTag
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "requestMemberForAllData --- success ${proto.guid}")
        }

        owner.requestTombstoneListForAllData(proto, callback)
    }

    override fun onError(error: ApiErrors.ApiError) {
        val TAG = owner.loggerTag
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "requestMemberForAllData --- failed ${proto.guid}")
        }

        callback?.onError(error)
    }
}
