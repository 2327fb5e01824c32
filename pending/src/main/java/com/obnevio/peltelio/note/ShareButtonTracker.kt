package com.obnevio.peltelio.note

import com.obnevio.cyrilin.utils.CyriLinTrackHelper.Companion.TrackParamBuilder

internal object ShareButtonTracker :
    (TrackParamBuilder) -> Unit {

    /**
     * Sets only the category and changes nothing else on the builder.
     */
    override fun invoke(track: TrackParamBuilder) {
        track.setCategory("share_button")
    }
}
