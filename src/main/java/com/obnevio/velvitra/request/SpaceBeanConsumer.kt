/*
 * Handles a fetched SpaceBean by logging it. Only when its status is 0 is it dispatched to
 * anyCallback and then merged through owner, and other statuses are dropped without a callback.
 */
package com.obnevio.velvitra.request

import android.util.Log
import app.errors.ErrorListener
import com.obnevio.retrofit.bean.velvitra.SpaceBean

internal class SpaceBeanConsumer(private val owner: VelviTraMemberRequestManager, private val anyCallback: ErrorListener?): (SpaceBean) -> Unit {
    override fun invoke(spaceBean: SpaceBean) {
        val TAG = owner.loggerTag
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, spaceBean.toString())
        }

        if (spaceBean.commonResponse.status == 0) {
            anyCallback?.dispatch(spaceBean)

            owner.mergeSpaces(spaceBean)
        }
    }

}
