/*
 * Collects audio byte chunks in a queue and writes them, on a background thread, to an .mp3 file
 * in the app's external cache directory. start() sets the running flag, creates the target file
 * and launches saveRecording(). While running is set, enqueue() feeds the queue and the thread
 * blocks on it. stop() clears the flag and interrupts the thread, which then drains what is left,
 * flushes and closes the stream under lock, and reports to whichever callback stop() last stored.
 */
package com.obnevio.everscan.ui.transcription.sync

import com.evernote.Evernote
import logging3.Timber as Logger
import java.io.BufferedOutputStream
import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

object RecordingFileController {
    var outputStream: BufferedOutputStream? = null
    var callback: ReceiveRecordingController.StopCallback? = null
    lateinit var recordingFile: File
    val audioQueue: BlockingQueue<ByteArray> = LinkedBlockingQueue()
    private var saveThread: Thread? = null
    val running = AtomicBoolean(false)
    val lock = Any()

    fun enqueue(byteArray: ByteArray) {
        if (!running.get()) return
        if (byteArray.isEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - operations is empty, no need to sync.")
            }
            return
        }
        audioQueue.add(byteArray)
    }

    fun start(fileName: String) {
        if (running.get()) {
            // Restarting first stops the previous writer with a null callback, so the old thread's
            // finally block notifies nobody.
            stop(null)
        }
        running.set(true)
        recordingFile = File(Evernote.getInstance().externalCacheDir, "$fileName.mp3")
        saveThread = thread { saveRecording() }
    }

    private fun saveRecording() {
        var out: BufferedOutputStream? = null
        try {
            out = BufferedOutputStream(recordingFile.outputStream())
            outputStream = out
            try {
                // take() blocks while the queue is empty, so only stop()'s interrupt ends this
                // loop in that case.
                while (running.get()) out.write(audioQueue.take())
            } catch (e: InterruptedException) {
            }
            // Chunks queued before stop() are still written: poll() returns null once the queue is
            // empty, which breaks out.
            while (true) out.write(audioQueue.poll() ?: break)
        } catch (e: Exception) {
            Logger.log(6, null, e, null)
        } finally {
            synchronized(lock) {
                try {
                    out?.flush()
                    out?.close()
                } catch (e: Exception) {
                    Logger.log(6, null, e, null)
                }
                // The shared field is cleared only if it still holds this thread's stream, so a
                // stream opened by a later start() is left in place.
                if (outputStream === out) outputStream = null
            }
            callback?.onStopped()
        }
    }

    fun stop(callback: ReceiveRecordingController.StopCallback?) {
        // The callback is stored even when nothing is running, and is then invoked at once below.
        RecordingFileController.callback = callback
        if (!running.get()) {
            callback?.onStopped()
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - no need to stop as it is not running.")
            }
            return
        }
        running.set(false)
        try {
            saveThread?.interrupt()
        } catch (e: Exception) {
            Logger.log(6, null, e, null)
        }
        saveThread = null
    }
}
