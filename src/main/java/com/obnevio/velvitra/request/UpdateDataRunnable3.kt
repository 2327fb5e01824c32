/*
 * Runs after an update-data request. A non-zero status reports an error. A status of 0 passes the
 * bean to VelviTraManager.saveUpdateData, wrapping the callback in ForwardingCallback.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import app.errors.RetryHandler
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

class UpdateDataRunnable3(
    private val updateDataBean: Ref.ObjectRef<UpdateDataBean?>,
    private val callback: RetryHandler?,
) : Action {

    override fun run() {
        // The Ref must be filled before run; the !! throws a NullPointerException otherwise.
        if (updateDataBean.element!!.commonResponse.status != 0) {
            callback?.onError(
                ApiErrors.ApiError(
                    updateDataBean.element!!.commonResponse.msg,
                    updateDataBean.element!!.commonResponse.status
                )
            )
        } else {
            if (VelviTraManager.instance == null) {
                synchronized(VelviTraManager::class.java) {
                    // The check inside the lock keeps a thread that waited on the lock from
                    // replacing an instance made by another thread.
                    if (VelviTraManager.instance == null) {
                        VelviTraManager.instance = VelviTraManager()
                    }
                }
            }
            VelviTraManager.instance!!
                .saveUpdateData(updateDataBean.element!!, ForwardingCallback(callback))
        }
    }
}
