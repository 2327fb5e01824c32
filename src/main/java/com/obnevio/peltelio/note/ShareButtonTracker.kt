package com.obnevio.peltelio.note

import com.obnevio.cyrilin.utils.CyriLinTrackHelper.CyriLinTrackParam.TrackParamBuilder

internal object ShareButtonTracker :
    (TrackParamBuilder) -> Unit {

    /**
     * Sets only the action (the helper sends it under category yx_marker) and changes nothing else on the builder.
     */
    override fun invoke(track: TrackParamBuilder) {
        track.action = "share_button"
    }
}
