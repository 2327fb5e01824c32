/*
 * Replaces a stream error with an empty SpaceBean so the list stream emits a value, logging the
 * error text, or "null", at INFO.
 */
package com.obnevio.velvitra.request

import android.util.Log
import com.obnevio.retrofit.bean.velvitra.SpaceBean

// 错误转为笔记本列表数据

internal class ErrorToSpaceBeanFunction(private val owner: VelviTraMemberRequestManager) : (Throwable?) -> SpaceBean {
    override fun invoke(e: Throwable?): SpaceBean {
        val TAG = owner.loggerTag
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, e?.toString() ?: "null")
        }
        return SpaceBean()
    }

}
