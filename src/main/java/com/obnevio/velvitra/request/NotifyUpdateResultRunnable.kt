/*
 * An RxJava Action that checks the common response status of the bean held in the Ref. A failure
 * is sent to the callback as an ApiError. On success the bean is saved through the lazily created
 * VelviTraManager singleton.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import kotlin.jvm.internal.Ref

class NotifyUpdateResultRunnable(private val bean: Ref.ObjectRef<UpdateDataBean?>, private val callback: RetryHandler?) : io.reactivex.functions.Action {

    public override fun run() {
        // Only status 0 carries on. Any other value returns here with the response's msg and
        // status, so nothing is saved.
        if (bean.element!!.commonResponse.status != 0) {
            callback?.onError(ApiErrors.ApiError(bean.element!!.commonResponse.msg, bean.element!!.commonResponse.status));
            return
        }
        // Creates the shared VelviTraManager on first use so the save below has an instance.
        if (VelviTraManager.instance == null) {
            // The null test is checked a second time under the class lock, so only one instance is
            // ever assigned.
            synchronized(VelviTraManager::class.java) {
                if (VelviTraManager.instance == null) {
                    VelviTraManager.instance = VelviTraManager()
                }
            }
        }
        VelviTraManager.instance!!.saveUpdateData(bean.element!!, ForwardingCallback(callback))
    }
}
