/*
 * An Action that checks the bean's status when run. A status of 0 passes the bean to the given
 * VelviTraManager for saving, with the callback wrapped in ClearingCallbackWrapper. Any other
 * status calls ProgressHelper.dismiss() and reports an ApiError.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.velvitra.util.ProgressHelper
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import kotlin.jvm.internal.Ref

class UpdateDataCallbackRunnable2(private val bean: Ref.ObjectRef<UpdateDataBean?>, private val owner: VelviTraManager, private val callback: RetryHandler?) : io.reactivex.functions.Action {

    public override fun run() {
        if (bean.element!!.commonResponse.status == 0) {
            owner.saveUpdateData(bean.element, ClearingCallbackWrapper(callback))
            return
        }
        ProgressHelper.dismiss()
        // The error is reported after the dismiss call, so the callback runs once that call has
        // returned.
        callback?.onError(ApiErrors.ApiError(bean.element!!.commonResponse.msg, bean.element!!.commonResponse.status));
    }
}
