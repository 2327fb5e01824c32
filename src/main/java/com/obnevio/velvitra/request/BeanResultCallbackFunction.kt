/*
 * Takes a possibly null update response and branches on its status. On status 0 it hands the bean
 * to the shared member request manager for saving. It then finishes the caller's handler with
 * cancel, whether saving succeeds or fails. Otherwise it reports an ApiError built from the
 * response's message and status, or one built from a null throwable when there is no response.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import app.functional.UnaryFunction

internal class BeanResultCallbackFunction(
        private val callback: RetryHandler?) : UnaryFunction<UpdateDataBean?, Unit> {
    override fun invoke(bean: UpdateDataBean?) {
        // A null bean, a missing common response or any nonzero status all count as failure.
        val isSuccess = bean?.commonResponse?.let { it.status == 0 } ?: false
        if (isSuccess) {
            if (VelviTraMemberRequestManager.instance == null) {
                synchronized(VelviTraMemberRequestManager::class.java) {
                    VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                }
            }
            val requestManager = VelviTraMemberRequestManager.instance!!

            requestManager.saveUpdateData(bean!!, object : RetryHandler {
                override fun cancel() {
                    callback?.cancel()
                }

                // Save errors are turned into cancel, so the caller never sees the save's
                // ApiError.
                override fun onError(e: ApiErrors.ApiError) {
                    callback?.cancel()
                }
            })
        } else {
            val response = bean?.commonResponse
            if (response != null) {
                callback?.onError(ApiErrors.ApiError(response.msg, response.status))
            } else {
                callback?.onError(ApiErrors.fromThrowable(null))
            }
        }
    }
}
