/*
 * Handles the result of a create-space request that is held in a shared Ref, which must be filled
 * before run is called. When the status is 0, it converts the bean, inserts it into the database,
 * and passes the insert result to CreateSpaceSuccessFn through SwitchConsumerAdapter. A null
 * element, a missing commonResponse or any other status goes to callback.onError instead.
 */
package com.obnevio.velvitra.request

import com.evernote.task.ui.presenter.SwitchConsumerAdapter
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import com.obnevio.retrofit.error.ApiErrors
import app.errors.RetryHandler
import io.reactivex.functions.Action
import io.reactivex.internal.functions.Functions
import kotlin.jvm.internal.Ref

class CreateSpaceRunnable(
    private val createSpaceBean: Ref.ObjectRef<Any?>,
    private val callback: RetryHandler?,
    private val owner: VelviTraManager,
) : Action {


    override fun run() {

        if (createSpaceBean.element != null) {
            // A missing status defaults to -1 through the safe calls, so it counts as a failure.
            if ((createSpaceBean.element as CreateSpaceBean).commonResponse != null
                && (createSpaceBean.element as CreateSpaceBean?)?.commonResponse?.status ?: -1 == 0
            ) {
                //数据库操作
                VelviTraDbHelper().insertModel(CreateSpaceBean.toVelviTra(createSpaceBean.element!! as CreateSpaceBean))
                    .subscribe(
                        SwitchConsumerAdapter(com.obnevio.velvitra.request.CreateSpaceSuccessFn(owner, createSpaceBean as Ref.ObjectRef<CreateSpaceBean?>, callback) as (Any?) -> Any?, 7),

                        Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()
                    )
            } else {
                // A missing message becomes an empty string and a missing status becomes -1.
                callback?.onError(
                    ApiErrors.ApiError(
                        (createSpaceBean.element as CreateSpaceBean?)?.commonResponse?.msg ?: "",
                        (createSpaceBean.element as CreateSpaceBean?)?.commonResponse?.status ?: -1
                    )
                )

            }

        } else {
            // The element is null on this branch, so the error always gets an empty message and
            // status -1.
            callback?.onError(
                ApiErrors.ApiError(
                    (createSpaceBean.element as CreateSpaceBean?)?.commonResponse?.msg ?: "",
                    (createSpaceBean.element as CreateSpaceBean?)?.commonResponse?.status ?: -1
                )
            )
        }

    }
}
