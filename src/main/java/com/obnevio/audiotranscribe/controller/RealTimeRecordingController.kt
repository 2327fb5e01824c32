package com.obnevio.audiotranscribe.controller

import app.service.binding.EmptyServiceConnection
import com.evernote.audio.RecordingService
import com.evernote.ui.NewNoteFragment
import com.obnevio.audiotranscribe.realtime.RealtimeMp3Encoder
import com.obnevio.audiotranscribe.realtime.RealtimeRecorder

/**
 * Recording with live transcription below Android 10, where only one reader may hold the
 * microphone: one recorder feeds both the mp3 encoder and, while transcribing, the web socket.
 */
class RealTimeRecordingController(fragment: NewNoteFragment<*>) : RealTimeTranscribeController(fragment) {

    private val recorder = RealtimeRecorder()

    /**
     * Encodes to path with no size limit (as the recording service with a size of 0); the encoder
     * runs startCallback once started and endCallback when it stops on its own.
     */
    fun startRecording(path: String?, startCallback: Runnable?, endCallback: Runnable?, start: Long) {
        RealtimeMp3Encoder.startEncoding(path.orEmpty(), startCallback, endCallback, Long.MAX_VALUE)
        recorder.begin()
    }

    fun setListener(listener: RecordingService.AmplitudeCallback?) {
        recorder.setRecordingCallback(listener)
    }

    fun stopRecording() {
        recorder.stop()
        RealtimeMp3Encoder.stopEncoding()
    }

    fun pauseRecording() {
        recorder.cancel()
    }

    fun resumeRecording() {
        recorder.resume()
    }

    /** 1 stopped (or not started), 2 recording, 3 paused: the recording controller's states. */
    fun getState(): Int {
        return if (recorder.recorderState == 4) 1 else recorder.recorderState
    }

    override fun release() {
        super.release()
        if (recorder.recorderState == 2 || recorder.recorderState == 3) {
            stopRecording()
        }
    }

    override fun createConnection(): EmptyServiceConnection = RealTimeRecordingServiceConnection()

    override fun startAudio() {
        recorder.enableTranscription()
    }

    override fun stopAudio() {
        recorder.disableTranscription()
    }
}
