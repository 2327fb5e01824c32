package com.obnevio.everreccard.ui.dialog

import com.obnevio.everreccard.helper.EverRecCardTracker

/**
 * Same category and action as the device entry. Only the label differs.
 */
internal object PhoneTrackAction : (EverRecCardTracker.EverRecCardTrackParam.Builder) -> Unit {
    override fun invoke(obj: EverRecCardTracker.EverRecCardTrackParam.Builder) {
        obj.setCategory("new_note")
        obj.setLabel("recording_phone")
        obj.setAction("skittle")
    }
}
