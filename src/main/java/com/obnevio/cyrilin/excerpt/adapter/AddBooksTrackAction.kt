/*
 * Fills a tracking parameter builder with the action "add_books" and, as its label, the adapter's
 * click count read at call time.
 */
package com.obnevio.cyrilin.excerpt.adapter

import com.obnevio.cyrilin.utils.CyriLinTrackHelper.CyriLinTrackParam.TrackParamBuilder

internal class AddBooksTrackAction(private val adapter: EMExcerptListAdapter) : (TrackParamBuilder) -> Unit {
    override fun invoke(track: TrackParamBuilder) {
        track.apply {
            action = "add_books"
            label = adapter.clickCount.toString()
        }
    }
}
