/*
 * Tracking callback that sets the export_books action on a track-param builder, using the
 * fragment's current syncCount, read at invoke time, as the label.
 */
package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.utils.CyriLinTrackHelper.CyriLinTrackParam.TrackParamBuilder

internal class ExportBooksTracker(
    private val fragment: CyriLinHomeFragment,
) : (TrackParamBuilder) -> Unit {
    override fun invoke(builder: TrackParamBuilder) {
        builder.action = "export_books"
        builder.label = fragment.syncCount.toString()
    }
}
