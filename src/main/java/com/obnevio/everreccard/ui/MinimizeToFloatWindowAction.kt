package com.obnevio.everreccard.ui

/**
 * The minimize button: the page closes; with the overlay permission granted (withOverlayPermission
 * runs this only then) its onStop shows the REC_CARD float window while a recording runs.
 */
internal class MinimizeToFloatWindowAction(private val activity: EverRecCardLiveTranscribeActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
