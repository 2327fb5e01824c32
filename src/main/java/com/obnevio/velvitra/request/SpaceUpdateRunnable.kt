/*
 * Runs after a space update response is stored in a shared reference: an error status is reported
 * to the retry handler, while success saves the data through the VelviTraManager singleton with a
 * handler tied to this notebook and space.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.functions.Action as ActionRunnable
import kotlin.jvm.internal.Ref

class SpaceUpdateRunnable(private val updateDataBean: Ref.ObjectRef<UpdateDataBean?>, private val callback: RetryHandler?, private val notebookId: String, private val spaceId: String)
    : ActionRunnable {

    override fun run() {
        // The bean is read from the reference only when run, so it must be set by then; a null
        // element throws here.
        if (updateDataBean.element!!.commonResponse.status != 0) {
            if (callback != null) {
                callback.onError(
                        ApiErrors.ApiError(
                                updateDataBean.element!!.commonResponse.msg,
                                updateDataBean.element!!.commonResponse.status))
            }
        } else {
            // Creates the VelviTraManager singleton if none exists yet.
            if (VelviTraManager.instance == null) {
                synchronized(VelviTraManager::class.java) {
                    // Rechecked inside the lock so two threads cannot both create an instance.
                    if (VelviTraManager.instance == null) {
                        VelviTraManager.instance = VelviTraManager()
                    }
                }
            }
            VelviTraManager.instance!!
                .saveUpdateData(
                    updateDataBean.element!!,
                    SpaceRequests.SpaceNotebookCallbackHandler(
                        notebookId,
                        spaceId,
                        callback
                    )
                )

        }
    }

}
