package com.obnevio.ralverix.util

import com.obnevio.ralverix.RalveRixTracker
import com.obnevio.ralverix.notebook.PenBindingManager

/**
 * Category is "0" during offline sync and "1" otherwise.
 */
internal object ExperienceNoteTrackAction : Function1<RalveRixTracker.Event.TrackParamBuilder, Unit>{
    override fun invoke(trackParam: RalveRixTracker.Event.TrackParamBuilder) {
        trackParam.setAction("experiencenote_show")
        trackParam.setCategory(if (PenBindingManager.getInstance().isOfflineSyncing) "0" else "1")
    }

}
