/*
 * Acts on an update-count response held in a shared reference: status 0 saves it with no callback
 * handler, anything else becomes an ApiError for the retry handler.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.functions.Action as ActionRunnable
import kotlin.jvm.internal.Ref

/**
 * Saves through the given manager, not the VelviTraManager singleton.
 */
class UpdateCountRunnable(private val updateCount: Ref.ObjectRef<UpdateDataBean?>, private val manager: VelviTraManager, private val callback: RetryHandler?)
    : ActionRunnable {
    override fun run() {
        if (updateCount.element!!.commonResponse.status == 0) {
            manager.saveUpdateData(updateCount.element!!, null)
            // On success the retry handler, if any, is cancelled instead of receiving an error.
            callback?.cancel()
        } else {
            callback?.onError(
                    ApiErrors.ApiError(
                            updateCount.element!!.commonResponse.msg,
                            updateCount.element!!.commonResponse.status))
        }
    }

}
