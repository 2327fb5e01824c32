/*
 * Runs after a delete-space request, reading the response from a shared Ref that must be filled
 * first. A non-zero status is reported as an error. On status 0 it makes sure the VelviTraManager
 * singleton exists, removes the space's cached update count, and deletes its VelviTra row. Success
 * items go to NoOpBooleanConsumer, errors go to ErrorCallbackForwarder, and completion runs
 * CallbackRunnable.
 */
package com.obnevio.velvitra.request

import com.evernote.task.util.DispatchConsumer
import com.evernote.ui.workspace.detail.TrackingConsumer
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.error.ApiErrors
import app.errors.RetryHandler
import io.reactivex.functions.Action
import io.reactivex.internal.functions.Functions
import kotlin.jvm.internal.Ref
import app.model.notes.VelviTra

class SpaceSyncRunnable(
    private val commonResponseBean: Ref.ObjectRef<CommonResponseBean?>,
    private val callback: RetryHandler?,
    private val spaceId: String,
) : Action {

    override fun run() {

        if (commonResponseBean.element!!.commonResponse.status != 0) {
            callback?.onError(
                ApiErrors.ApiError(
                    commonResponseBean.element!!.commonResponse.msg,
                    commonResponseBean.element!!.commonResponse.status
                )
            )
        } else {
            if (VelviTraManager.instance == null) {
                synchronized(VelviTraManager::class.java) {
                    // The null check is repeated inside the lock, so a thread that waited on the
                    // lock does not replace an instance another thread has just created.
                    if (VelviTraManager.instance == null) {
                        VelviTraManager.instance = VelviTraManager()
                    }
                }
            }
            //删除缓存数据
            VelviTraManager.instance!!.removeSpaceUpdateCount(spaceId)

            //数据库操作
            VelviTraDbHelper().deleteModel(VelviTra(spaceId))
                .subscribe(
                    DispatchConsumer(NoOpBooleanConsumer as (Any) -> Unit, 2),
                    TrackingConsumer(ErrorCallbackForwarder(callback) as (Any?) -> Unit, 1),
                    CallbackRunnable(callback), Functions.emptyConsumer()
                )
        }
    }
}
