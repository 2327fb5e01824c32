package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * 根据返回结果保存更新数据，并通知回调。
 */
class UpdateCountRunnable2(val updateCountRef: Ref.ObjectRef<Any?>,
                           val owner: VelviTraMemberRequestManager,
                           val callback: RetryHandler?): Action {
    override fun run() {
        // A null result (reported with code 1000) or any nonzero status counts as failure.
        // Otherwise the data is saved through owner before cancel() reports success.
        if (updateCountRef.element == null || (updateCountRef.element as UpdateDataBean?)?.commonResponse?.status != 0) {
            if (callback != null) {
                callback.onError(ApiErrors.ApiError((updateCountRef.element as UpdateDataBean?)?.commonResponse?.msg, (updateCountRef.element as UpdateDataBean?)?.commonResponse?.status ?: 1000))
            }
            return
        }

        //返回成功。
        owner.saveUpdateData(updateCountRef.element as UpdateDataBean, null)
        //回调。
        callback?.cancel()
    }

}
