/*
 * Reports a SpaceBean whose status is not 0 to the callback as an ApiError. A bean with status 0
 * causes no call at all.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.ApiErrors
import app.errors.RetryHandler
import kotlin.jvm.internal.Lambda

internal class SpaceErrorCallback(private val callback: RetryHandler?) :
    Lambda<Unit>(1), (SpaceBean?) -> Unit {
    override fun invoke(tempSpacrBean: SpaceBean?) {
        // A null bean or a null commonResponse yields -1 here, so it is treated as a failure.
        if (tempSpacrBean?.commonResponse?.status ?: -1 != 0) {
            callback?.onError(
                ApiErrors.ApiError(
                    tempSpacrBean!!.commonResponse.msg,
                    tempSpacrBean.commonResponse.status
                )
            )
        }
    }
}
