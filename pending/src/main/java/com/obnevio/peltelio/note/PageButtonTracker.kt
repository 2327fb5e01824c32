package com.obnevio.peltelio.note

import com.obnevio.cyrilin.utils.CyriLinTrackHelper.Companion.TrackParamBuilder

internal object PageButtonTracker :
    (TrackParamBuilder) -> Unit {

    /**
     * Sets only the category and leaves the builder's other parameters untouched.
     */
    override fun invoke(track: TrackParamBuilder) {
        track.setCategory("page_button")
    }
}
