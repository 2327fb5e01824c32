/*
 * Runs after a request that removes spaces by guid, and reads the response from a shared Ref that
 * must be set before run. A non-zero status dismisses the progress indicator and reports the
 * error. A status of 0 drops each guid's cached update count, deletes the matching rows in one
 * batch, and passes one combined Boolean to NotifySuccessCallback.
 */
package com.obnevio.velvitra.request

import com.evernote.clipper.IndexedPredicateConsumer
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.util.ProgressHelper
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.error.ApiErrors
import app.errors.RetryHandler
import io.reactivex.functions.Action
import io.reactivex.internal.functions.Functions
import kotlin.jvm.internal.Ref
import app.model.notes.VelviTra

class GuidInsertRunnable(
    private val commonResponseBean: Ref.ObjectRef<CommonResponseBean?>,
    private val callback: RetryHandler?,
    private val guids: Array<String>,
    private val owner: VelviTraManager,
) :
    Action {
    override fun run() {

        // The !! means run throws a NullPointerException if the Ref has not been filled.
        if (commonResponseBean.element!!.commonResponse.status != 0) {
            // This branch dismisses the progress indicator itself, because no database work
            // follows it.
            ProgressHelper.dismiss()
            callback?.onError(
                ApiErrors.ApiError(
                    commonResponseBean.element!!.commonResponse.msg,
                    commonResponseBean.element!!.commonResponse.status
                )
            )
        } else {
            val spaceList = arrayListOf<VelviTra>()
            // Each guid leaves the owner's cache while its VelviTra is queued, so the cache is
            // cleared before the batch delete starts.
            guids.forEach {
                spaceList.add(VelviTra(it))
                //删除缓存数据
                owner.removeSpaceUpdateCount(it)
            }
            // For example, row results true, false, true reduce to false. If the delete emits no
            // items, the reduced stream is empty and the callback is not called.
            VelviTraDbHelper().deleteList(spaceList)
                // Per-row results are folded into one, so the callback is notified once.
                .reduce { allDeleted, deleted -> allDeleted && deleted }.toObservable()
                .subscribe(
                    ObjectConsumer(NotifySuccessCallback(callback), 8),
                    Functions.ON_ERROR_MISSING,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        }
    }
}
