/*
 * Handles the UpdateDataBean in updateDataRef. A nonzero status goes to callback.onError with msg
 * and status. Status 0 saves the data through the shared VelviTraMemberRequestManager instance,
 * created lazily, and then calls callback.cancel.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * 进行数据的存储
 */
class UpdateDataRunnable2(val updateDataRef: Ref.ObjectRef<Any?>,
                          val callback: RetryHandler?): Action {
    override fun run() {
        // element must already hold an UpdateDataBean, since the !! cast throws before any
        // callback.
        if ((updateDataRef.element!! as UpdateDataBean).commonResponse.status != 0) {
            if (callback != null) {
                callback.onError(ApiErrors.ApiError((updateDataRef.element!! as UpdateDataBean).commonResponse.msg, (updateDataRef.element!! as UpdateDataBean).commonResponse.status))
            }
            return
        }

        if (null == VelviTraMemberRequestManager.instance) {
            synchronized(VelviTraMemberRequestManager::class.java) {
                // The instance is checked again inside the lock, so two threads that both saw null
                // create only one manager.
                if (null == VelviTraMemberRequestManager.instance) VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
            }
        }
        VelviTraMemberRequestManager.instance!!.saveUpdateData(updateDataRef.element as UpdateDataBean, null)
        callback?.cancel()
    }

}
