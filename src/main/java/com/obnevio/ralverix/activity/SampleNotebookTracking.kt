package com.obnevio.ralverix.activity

import com.obnevio.ralverix.RalveRixTracker.RalveRixTrackParam as TrackParam

/**
 * Tracks the creation of a notebook from the sample (experience) cover; the sample notebook's
 * events are named experiencenote_* (ExperienceNoteTracker's experiencenote_show).
 */
internal object SampleNotebookTracking : (TrackParam.TrackParamBuilder) -> Unit {
    override fun invoke(builder: TrackParam.TrackParamBuilder) {
        builder.action = "experiencenote_create"
    }
}
