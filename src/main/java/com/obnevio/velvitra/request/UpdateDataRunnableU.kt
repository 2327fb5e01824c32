/*
 * Runs after an update-data request. On status 0 it asks the shared manager to save the bean and
 * passes a ForwardingCallbackU built from the listener; otherwise it reports the server message
 * and status to the listener, if there is one.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * 保存更新时间得runnable
 */
class UpdateDataRunnableU(
    val updateDataBeanRef: ObjectRef<UpdateDataBean>,
    val listener: RetryHandler?,
) : io.reactivex.functions.Action {
    override fun run() {
        // A null element throws NullPointerException here, so neither branch runs.
        val updateDataBean = this.updateDataBeanRef.element!!
        val listener = this.listener
        // Only status 0 counts as success; e.g. status 404 skips the save, and with a null
        // listener nothing is reported.
        if (updateDataBean.commonResponse.status == 0) {  //code为0,表示服务端请求成功了
            //保存更新时间
            if (VelviTraMemberRequestManager.instance == null) {
                // Creates the shared manager when none exists yet, so the save below has an
                // instance.
                synchronized(VelviTraMemberRequestManager::class.java) {
                    VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                }
            }
            VelviTraMemberRequestManager.instance!!.saveUpdateData(updateDataBean, ForwardingCallbackU(listener))
        } else if (listener != null) {
            // 服务端失败了
            listener.onError(ApiErrors.ApiError(updateDataBean.commonResponse.msg, updateDataBean.commonResponse.status))
        }
    }
}
