package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.content.Context
import app.service.binding.EmptyServiceConnection
import app.speech.RecognitionType
import com.evernote.ui.NewNoteFragment
import com.evernote.util.AccountUtils
import com.obnevio.audiotranscribe.realtime.RealTimeTranscribeWorker
import com.obnevio.audiotranscribe.realtime.RealtimeRecordingCallback
import com.obnevio.everscan.ui.transcription.sync.PenAudioSender
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBusThreadMode
import com.obnevio.websocket.bean.TranslateLimitBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import java.util.UUID

/**
 * Live transcription while a note records audio (Android 10 and above, where the recording service
 * and this worker can read the microphone together): the worker's audio goes to the real-time
 * web socket service, whose results come back on the bus and are shown through the callback.
 */
open class RealTimeTranscribeController(protected val fragment: NewNoteFragment<*>) {

    private val worker = RealTimeTranscribeWorker()
    private var audioPath: String? = null
    private var callback: RealtimeRecordingCallback? = null
    private var connection: EmptyServiceConnection? = null
    private var uuid = ""
    private val transcript = StringBuilder()
    private var lastSegment: WebSocketReceiveRealTimeBean.Segment? = null

    fun setAudioPath(path: String?) {
        audioPath = path
    }

    fun setTranscribeCallback(callback: RealtimeRecordingCallback?) {
        this.callback = callback
    }

    /** A new transcription run: its text starts empty (what an earlier run gave was handed on). */
    fun startTranscribe(activity: Activity) {
        if (connection != null) {
            return
        }
        // The service binds only for a signed-in account.
        if (!AccountUtils.accountManager().isLoggedIn()) {
            callback?.hideTranscribing()
            return
        }
        transcript.setLength(0)
        lastSegment = null
        uuid = UUID.randomUUID().toString()
        RxBus.getDefault().register(this)
        val conn = createConnection()
        connection = conn
        RealTimeWebSocketService.bindService(RecognitionType.AUDIO_TRANSCRIPTION.value, uuid, activity, conn)
        PenAudioSender.startSending(uuid)
        startAudio()
    }

    fun stopTranscribe(context: Context) {
        val conn = connection ?: return
        stopAudio()
        PenAudioSender.stopSending()
        RealTimeWebSocketService.unbind(context, conn)
        connection = null
        RxBus.getDefault().unregister(this)
    }

    /** The recording is finished: its file and transcript belong to no later run. */
    fun finishTranscribe() {
        audioPath = null
        transcript.setLength(0)
        lastSegment = null
    }

    /** Marks the place in the transcript: the next result starts a new line. */
    fun markTranscription() {
        if (transcript.isEmpty()) {
            return
        }
        transcript.append('\n')
        lastSegment = null
        callback?.setTranscribeText(transcript.toString())
    }

    open fun release() {
        fragment.context?.let { stopTranscribe(it) }
        callback = null
    }

    protected open fun createConnection(): EmptyServiceConnection = RealTimeTranscribeServiceConnection()

    protected open fun startAudio() {
        worker.start()
    }

    protected open fun stopAudio() {
        worker.stop()
    }

    /**
     * A result that is not final is a guess the next result replaces; a final one stays.
     */
    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    fun onTranscribeResult(bean: WebSocketReceiveRealTimeBean) {
        val segment = bean.segmentList?.firstOrNull() ?: return
        val previous = lastSegment
        if (previous != null && !previous.finalStatus) {
            transcript.setLength(transcript.length - previous.result.length)
        }
        transcript.append(segment.result)
        lastSegment = segment
        callback?.setTranscribeText(transcript.toString())
    }

    /** The service stopped transcribing (quota): the run ends. */
    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    fun onTranscribeLimit(bean: TranslateLimitBean) {
        fragment.context?.let { stopTranscribe(it) }
        callback?.hideTranscribing()
    }
}
