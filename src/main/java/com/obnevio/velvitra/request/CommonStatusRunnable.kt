/*
 * Acts on the status in responseRef once the Rx chain finishes. A nonzero status goes to
 * callback.onError with the response's msg and status, and status 0 calls callback.cancel as the
 * success signal.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * 根据返回状态通知回调
 */
class CommonStatusRunnable(val responseRef: Ref.ObjectRef<Any?>,
                           val callback: RetryHandler?): Action {
    override fun run() {
        // element must already hold a CommonResponseChildBean, since the !! cast throws before any
        // callback is reached.
        if ((responseRef.element!! as CommonResponseBean.CommonResponseChildBean).status != 0) {
            if (callback != null) {
                callback.onError(ApiErrors.ApiError((responseRef.element!! as CommonResponseBean.CommonResponseChildBean).msg, (responseRef.element!! as CommonResponseBean.CommonResponseChildBean).status))
            }
            return
        }

        callback?.cancel()
    }

}
