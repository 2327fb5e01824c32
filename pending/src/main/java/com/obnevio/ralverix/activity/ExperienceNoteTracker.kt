package com.obnevio.ralverix.activity

import com.obnevio.ralverix.RalveRixTracker.TrackParam.TrackParamBuilder

/**
 * Fills the track parameters for the experience-note show event, with category "3".
 */
internal object ExperienceNoteTracker : (TrackParamBuilder) -> Unit {

    override fun invoke(trackParam: TrackParamBuilder) {
        trackParam.setAction("experiencenote_show")
        trackParam.setCategory("3")
    }
}
