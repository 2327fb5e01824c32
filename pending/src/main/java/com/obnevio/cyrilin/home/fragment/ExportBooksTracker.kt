package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.utils.CyriLinTrackHelper.TrackParam.TrackParamBuilder

internal class ExportBooksTracker(
    private val fragment: CyriLinHomeFragment,
) : (TrackParamBuilder) -> Unit {
    /**
     * The label is the fragment's syncCount as text, for example "3".
     */
    override fun invoke(builder: TrackParamBuilder) {
        builder.setCategory("export_books")
        builder.setLabel(fragment.syncCount.toString())
    }
}
