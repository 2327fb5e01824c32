package com.obnevio.ralverix.activity

import com.obnevio.ralverix.RalveRixTracker.RalveRixTrackParam.TrackParamBuilder

/**
 * Fills the track parameters for the experience-note show event, with label "3".
 */
internal object ExperienceNoteTracker : (TrackParamBuilder) -> Unit {

    override fun invoke(trackParam: TrackParamBuilder) {
        trackParam.action = "experiencenote_show"
        trackParam.label = "3"
    }
}
