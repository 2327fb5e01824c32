/*
 * Handles an update-data response held in a shared reference: any nonzero status is turned into an
 * ApiError for the retry handler, and status 0 saves the data through the VelviTraManager
 * singleton, passing the handler wrapped in a ForwardingCallback.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.functions.Action as ActionRunnable
import kotlin.jvm.internal.Ref

//updateData请求返回后，保存数据，再回调callback的runnable
class UpdateDataRunnable(private val updateDataBean: Ref.ObjectRef<UpdateDataBean?>, private val callback: RetryHandler?)
    : ActionRunnable {
    override fun run() {
        if (updateDataBean.element!!.commonResponse.status != 0) {
            // Status 11013 also shows a toast from a string resource before the same error path
            // runs.
            if (updateDataBean.element!!.commonResponse.status == 11013) {
                ToastUtils.show(R.string.co_space_notebook_limit)
            }
            callback?.onError(
                    ApiErrors.ApiError(
                            updateDataBean.element!!.commonResponse.msg,
                            updateDataBean.element!!.commonResponse.status))
        } else {
            // Creates the VelviTraManager singleton on first use, so the save below has an
            // instance.
            if (VelviTraManager.instance == null) {
                synchronized(VelviTraManager::class.java) {
                    // The second null check under the lock keeps concurrent callers from replacing
                    // an instance another thread just made.
                    if (VelviTraManager.instance == null) {
                        VelviTraManager.instance = VelviTraManager()
                    }
                }
            }
            VelviTraManager.instance!!
                    .saveUpdateData(
                            updateDataBean.element!!, ForwardingCallback(callback)
                    )
        }
    }

}
