package com.obnevio.ralverix.notebook

import com.obnevio.ralverix.RalveRixTracker

internal object ExperienceNoteTracker : (RalveRixTracker.RalveRixTrackParam.TrackParamBuilder) -> Unit {
    override fun invoke(trackC2: RalveRixTracker.RalveRixTrackParam.TrackParamBuilder) {
        // Marks the event as showing the trial notebook. The label is sent as the string "2".
        trackC2.action = "experiencenote_show"
        trackC2.label = "2"
    }

}
