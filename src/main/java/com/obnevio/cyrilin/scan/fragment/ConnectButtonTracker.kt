/*
 * Fills a tracking parameter builder by setting its action to "connect_button", so it can be
 * passed as a builder lambda.
 */
package com.obnevio.cyrilin.scan.fragment

import com.obnevio.cyrilin.utils.CyriLinTrackHelper

object ConnectButtonTracker : (CyriLinTrackHelper.CyriLinTrackParam.TrackParamBuilder) -> Unit{
    override fun invoke(track: CyriLinTrackHelper.CyriLinTrackParam.TrackParamBuilder) {
        track.action = "connect_button"
    }
}
