/*
 * Runs after an update-data request. On status 0 it has the shared manager save the bean, with a
 * SuccessOnlyCallbackForwarder around the listener; on any other status it turns the server
 * message and status into an ApiError for the listener, if present.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * 保存更新时间得runnable
 */
class UpdateDataRunnableO(
    val updateDataBeanRef: ObjectRef<UpdateDataBean>,
    val listener: RetryHandler?,
) : io.reactivex.functions.Action {
    override fun run() {
        // A null element throws NullPointerException here, before either branch runs.
        val updateDataBean = this.updateDataBeanRef.element!!
        val listener = this.listener
        // Only status 0 counts as success; e.g. status 3 with msg m becomes ApiError(m, 3) for the
        // listener.
        if (updateDataBean.commonResponse.status == 0) {  //code为0,表示服务端请求成功了
            //保存更新时间
            if (VelviTraMemberRequestManager.instance == null) {
                // Builds the shared manager when none exists yet, so the save below has an
                // instance.
                synchronized(VelviTraMemberRequestManager::class.java) {
                    VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                }
            }
            VelviTraMemberRequestManager.instance!!.saveUpdateData(updateDataBean, SpaceRequests.SuccessOnlyCallbackForwarder(listener))
        } else if (listener != null) {
            // 服务端失败了
            listener.onError(ApiErrors.ApiError(updateDataBean.commonResponse.msg, updateDataBean.commonResponse.status))
        }
    }
}
