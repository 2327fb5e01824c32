/*
 * Holds the shared state of a pen recording session and starts and stops its worker threads.
 * startRecording sets running, chooses mp3 and pcm files in the external cache named by the note
 * guid, and starts SaveRecordingTask to drain pcmQueue. The first enqueueOp call of a session also
 * starts PcmReceiveTask and PcmReadTask, which write opQueue data to the pcm file and read it
 * back. stopRecording clears running and interrupts all three threads, and each task closes its
 * streams in its finally block.
 */
package com.obnevio.everscan.ui.transcription.sync

import com.evernote.Evernote
import logging3.Timber as AppLog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

object RecordingSyncManager {

    private var recordingThread: Thread? = null
    private var  receiveThread: Thread? = null
    private var uploadThread: Thread? = null

    lateinit var recordingFile: File
    lateinit var recordingPcmFile: File
    /**
     * Overwritten on every stopRecording call; SaveRecordingTask invokes it once the mp3 file is
     * closed.
     */
    var stopCallback: ReceiveRecordingController.StopCallback? = null

    var mp3OutputStream: BufferedOutputStream? = null
    var pcmOutputStream: BufferedOutputStream? = null
    var pcmInputStream: BufferedInputStream? = null

    val pcmQueue: BlockingQueue<ByteArray> = LinkedBlockingQueue()
    val opQueue: BlockingQueue<ByteArray> = LinkedBlockingQueue()

    val running = AtomicBoolean(false)
    /**
     * Chooses the route audio takes: when set, data goes through the pcm file tasks; when clear,
     * SaveRecordingTask passes pcmQueue chunks to PenAudioSender directly.
     */
    val uploading = AtomicBoolean(false)

    val mp3Lock = Any()
    val pcmReceiveLock = Any()
    val pcmReadLock = Any()

    fun enqueueOp(byteArray: ByteArray) {
        if (!running.get()) return
        if (byteArray.isEmpty()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - operations is empty, no need to sync.")
            }
            return
        }
        opQueue.add(byteArray)
        // Both threads start together on the first non-empty op of a session; stopRecording resets
        // them to null, so the next session starts new ones.
        if (uploadThread == null && receiveThread == null) {
            uploadThread = thread(start = true, block = PcmReadTask)
            receiveThread = thread(start = true, block = PcmReceiveTask)
        }
    }

    fun enqueuePcm(bytes: ByteArray) {
        if (!running.get()) return
        if (bytes.isEmpty()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - operations is empty, no need to sync.")
            }
            return
        }
        pcmQueue.add(bytes)
    }

    /** Tells the caller of a stop that the worker loop has ended; a null callback is skipped. */
    fun notifyStopped(callback: ReceiveRecordingController.StopCallback?) {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "[SCAN_PEN] - syncing stopped, callback = $callback")
        }
        callback?.onStopped()
    }

    fun setUploading(uploading: Boolean) {
        this.uploading.set(uploading)
    }

    fun startRecording(noteGuid: String) {
        if (running.get()) {
            // Restarting while a session is running first stops it with no callback, so the old
            // threads are interrupted before new ones start.
            stopRecording(null)
        }
        running.set(true)
        recordingFile = File(Evernote.getInstance().externalCacheDir, "$noteGuid.mp3")
        recordingPcmFile = File(Evernote.getInstance().externalCacheDir, "$noteGuid.pcm")
        recordingThread = thread(start = true, block = SaveRecordingTask)
    }

    fun stopRecording(callback: ReceiveRecordingController.StopCallback?) {
        stopCallback = callback
        // With nothing running, no SaveRecordingTask is left to invoke the callback, so it is
        // called here at once.
        if (!running.get()) {
            callback?.onStopped()
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - no need to stop as it is not running.")
            }
            return
        }
        // Clearing running before interrupting lets each loop end at its next check, even when the
        // interrupt arrives outside a blocking call.
        running.set(false)
        try {
            recordingThread?.interrupt()
            receiveThread?.interrupt()
            uploadThread?.interrupt()
        } catch (e: Exception) {
            logging3.Timber.e(e)
        }
        recordingThread = null
        receiveThread = null
        uploadThread = null
    }
}
