/*
 * Deferred task that resumes the fragment's recording in quota-based transcription mode, then
 * tracks that the transcribe-time popup was shown.
 */
package com.obnevio.everscan.ui.transcription.base

import app.speech.RecognitionType
import com.evernote.client.tracker.Tracker

class ShowTranscribeTimeTipTask(
    @JvmField val fragment: BaseRealTimeFragment
) : Runnable {
    override fun run() {
        fragment.resumeRecordingWithType(RecognitionType.TRANSCRIPTION_BY_QUOTA)
        Tracker.trackEvent(
            fragment.getSource(),
            "real_time_recording",
            "show_pop_transcribe_time",
            null
        )
    }
}
