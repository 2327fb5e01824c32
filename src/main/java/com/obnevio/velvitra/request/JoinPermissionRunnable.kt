/*
 * Action that reads a permission response from a shared ObjectRef. A nonzero status is reported as
 * an ApiError carrying the response's message and status. Status 0 dispatches the joinPermission
 * value to the listener.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Action as ActionRunnable
import app.errors.ErrorListener
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.error.ApiErrors
import kotlin.jvm.internal.Ref.ObjectRef

class JoinPermissionRunnable(
        @JvmField val responseRef: ObjectRef<JoinPermissionResponseBean?>,
        @JvmField val callback: ErrorListener?) : ActionRunnable {

    override fun run() {
        // The ref must be filled before run is called; a null element throws here.
        if (responseRef.element!!.commonResponse.status != 0) {
            callback?.onError(ApiErrors.ApiError(responseRef.element!!.commonResponse.msg,
                    responseRef.element!!.commonResponse.status))
        } else {
            callback?.dispatch(responseRef.element!!.joinPermission)
        }
    }

}
