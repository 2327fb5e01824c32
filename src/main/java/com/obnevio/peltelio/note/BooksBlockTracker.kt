package com.obnevio.peltelio.note

import com.obnevio.cyrilin.utils.CyriLinTrackHelper.CyriLinTrackParam.TrackParamBuilder

internal object BooksBlockTracker :
    (TrackParamBuilder) -> Unit {

    /**
     * Only sets the action (the helper sends every event under category yx_marker). The rest of the builder is left as given.
     */
    override fun invoke(track: TrackParamBuilder) {
        track.action = "books_block"
    }
}
