/*
 * Runs after an update-count request, reading the response from a shared Ref. A non-zero status
 * reports an error. A status of 0 activates the space in the database on the io scheduler,
 * observes the result on the main thread, and runs CallbackRunnable when the work completes. The
 * progress indicator is dismissed on both paths.
 */
package com.obnevio.velvitra.request

import com.evernote.clipper.PredicateIndexConsumer
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.util.ProgressHelper
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import app.errors.RetryHandler
import rx.android.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class UpdateCountRunnable3(
    private val updateCount: Ref.ObjectRef<UpdateDataBean?>,
    private val callback: RetryHandler?,
    private val spaceId: String,
) : Action {
    override fun run() {



        if (!(updateCount.element!!.commonResponse.status == 0)) {
            callback?.onError(
                ApiErrors.ApiError(
                    updateCount.element!!.commonResponse.msg,
                    updateCount.element!!.commonResponse.status
                )
            )
        } else {
            // onErrorReturnItem(false) means a database error emits false and then completes. The
            // error consumer is therefore not reached, and CallbackRunnable still runs.
            VelviTraDbHelper().activateByKey(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
                .subscribe(
                    ObjectConsumer(NoOpBooleanConsumer, 1),
                    ObjectConsumer(NoOpErrorConsumer, 5),
                    CallbackRunnable(
                        callback
                    ), Functions.emptyConsumer()
                )

        }
        // On the success path this runs straight after subscribing, so the progress indicator can
        // close before the activation has finished.
        ProgressHelper.dismiss()
    }
}
