package com.obnevio.audiotranscribe.realtime

/**
 * Told by the live transcription of a note's recording (RealTimeTranscribeController,
 * RealTimeRecordingController): the transcript so far, each time a result arrives, and when the
 * transcription has ended on its own (not signed in, quota used up) so its view is hidden.
 */
interface RealtimeRecordingCallback {
    fun setTranscribeText(text: String)

    fun hideTranscribing()
}
