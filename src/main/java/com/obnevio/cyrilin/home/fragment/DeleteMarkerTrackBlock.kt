/*
 * Builds a tracking event for a delete action, and uses the fragment's current removeCount as the
 * label text.
 */
package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.utils.CyriLinTrackHelper.CyriLinTrackParam.TrackParamBuilder

internal class DeleteMarkerTrackBlock(
    private val fragment: CyriLinHomeFragment
) : Function1<TrackParamBuilder, Unit> {

    override fun invoke(track: TrackParamBuilder) {
        track.action = "delete_markerbooks"
        track.label = fragment.removeCount.toString()
    }
}
