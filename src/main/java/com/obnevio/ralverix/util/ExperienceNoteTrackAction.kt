package com.obnevio.ralverix.util

import com.obnevio.ralverix.RalveRixTracker
import com.obnevio.ralverix.notebook.PenBindingManager

/**
 * The label (which tells the event's sources apart) is "0" during offline sync and "1" otherwise.
 */
internal object ExperienceNoteTrackAction : Function1<RalveRixTracker.RalveRixTrackParam.TrackParamBuilder, Unit>{
    override fun invoke(trackParam: RalveRixTracker.RalveRixTrackParam.TrackParamBuilder) {
        trackParam.action = "experiencenote_show"
        trackParam.label = if (PenBindingManager.getInstance().isOfflineSyncing) "0" else "1"
    }

}
