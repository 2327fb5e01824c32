/*
 * Fills a tracker parameter builder for a successful pen connection. It is given where the tracker
 * expects a function that configures a builder, and it sets only the action and the label.
 */
package com.obnevio.ralverix.connect

import com.obnevio.ralverix.RalveRixTracker
import com.obnevio.ralverix.notebook.PenBindingManager

/**
 * Label is "0" while PenBindingManager reports isPenConnecting, and "1" otherwise.
 */
object ConnectSuccessTracker : (RalveRixTracker.RalveRixTrackParam.TrackParamBuilder) -> Unit {
    override fun invoke(it: RalveRixTracker.RalveRixTrackParam.TrackParamBuilder) {
        it.action = "connect_success_type"
        // The connecting flag is read each time invoke runs, so the label reflects the binding
        // state at the moment the event is built.
        if (PenBindingManager.getInstance().isPenConnecting) {
            it.label = "0"
        } else {
            it.label = "1"
        }
    }
}
