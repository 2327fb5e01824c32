package com.obnevio.ralverix.connect

import com.obnevio.ralverix.RalveRixTracker
import com.obnevio.ralverix.notebook.PenBindingManager

/**
 * Category is "0" while PenBindingManager reports isPenConnecting, and "1" otherwise.
 */
object ConnectSuccessTracker : (RalveRixTracker.TrackParam.TrackParamBuilder) -> Unit {
    override fun invoke(it: RalveRixTracker.TrackParam.TrackParamBuilder) {
        it.setAction("connect_success_type")
        if (PenBindingManager.getInstance().isPenConnecting) {
            it.setCategory("0")
        } else {
            it.setCategory("1")
        }
    }
}
