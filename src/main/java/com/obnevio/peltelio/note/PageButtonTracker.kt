package com.obnevio.peltelio.note

import com.obnevio.cyrilin.utils.CyriLinTrackHelper.CyriLinTrackParam.TrackParamBuilder

internal object PageButtonTracker :
    (TrackParamBuilder) -> Unit {

    /**
     * Sets only the action (the helper sends it under category yx_marker) and leaves the builder's other parameters untouched.
     */
    override fun invoke(track: TrackParamBuilder) {
        track.action = "page_button"
    }
}
