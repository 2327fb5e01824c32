package com.obnevio.peltelio.note

import com.obnevio.cyrilin.utils.CyriLinTrackHelper.Companion.TrackParamBuilder

internal object BooksBlockTracker :
    (TrackParamBuilder) -> Unit {

    /**
     * Only sets the category. The rest of the builder is left as given.
     */
    override fun invoke(track: TrackParamBuilder) {
        track.setCategory("books_block")
    }
}
