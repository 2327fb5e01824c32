/*
 * Acts on a finished update request by checking the response status. A non-zero status is reported
 * to callback as an ApiError. A zero status saves the data through the shared VelviTraManager.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import app.errors.RetryHandler

class UpdateDataCallbackRunnable(
    private val updateDataRef: Ref.ObjectRef<UpdateDataBean>,
    private val callback: RetryHandler?
) : Action {
    override fun run() {
        // Only status 0 counts as success; e.g. status 3 calls onError with msg and 3. With a null
        // callback the error is dropped.
        if (updateDataRef.element.commonResponse.status != 0) {
            //如果返回值不是0的话，invoke key处理错误的回调
            callback?.onError(ApiErrors.ApiError(updateDataRef.element.commonResponse.msg, updateDataRef.element.commonResponse.status))
        } else {
            // The shared manager is created here when no instance exists yet.
            if (VelviTraManager.instance == null) {
                synchronized(VelviTraManager::class.java) {
                    VelviTraManager.instance = VelviTraManager()
                }
            }
            // The callback is handed on wrapped in ForwardingCallbackY.
            VelviTraManager.instance!!.saveUpdateData(updateDataRef.element, ForwardingCallbackY(callback))
        }
    }

}
