package com.obnevio.cyrilin.scan.fragment

import com.obnevio.cyrilin.utils.CyriLinTrackHelper

/**
 * Builder step that tags the tracking event with the connect_button category.
 */
object ConnectButtonTracker : (CyriLinTrackHelper.TrackParam.TrackParamBuilder) -> Unit{
    override fun invoke(track: CyriLinTrackHelper.TrackParam.TrackParamBuilder) {
        track.category = "connect_button"
    }
}
