/*
 * Writes chunks from RecordingSyncManager.pcmQueue to recordingFile while running is set, and also
 * passes each chunk to PenAudioSender while uploading is clear. Shutdown happens in the finally
 * block: after the loop ends or take is interrupted, the chunks still queued are written, the
 * stream is flushed and closed, and stopCallback is notified.
 */
package com.obnevio.everscan.ui.transcription.sync

import kotlin.jvm.internal.Lambda
import logging3.Timber as AppLog
import java.io.BufferedOutputStream
import java.io.FileOutputStream

internal object SaveRecordingTask : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        try {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "[SCAN_PEN] - SaveRecordingToFileController init....")
            }

            var mp3Buffer: ByteArray?
            RecordingSyncManager.mp3OutputStream = BufferedOutputStream(FileOutputStream(RecordingSyncManager.recordingFile), 8192)
            while (RecordingSyncManager.running.get()) {
                synchronized(RecordingSyncManager.mp3Lock) {
                    // take blocks, so after running is cleared the loop ends only when another
                    // chunk arrives or the thread is interrupted.
                    mp3Buffer = RecordingSyncManager.pcmQueue.take()
                    mp3Buffer?.let {
                        RecordingSyncManager.mp3OutputStream?.write(it, 0, it.size)

                        // While uploading is set, the pcm file tasks handle sending, so the chunk
                        // is only saved here.
                        if (!RecordingSyncManager.uploading.get()) {
                            PenAudioSender.enqueuePcm(it)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, null, "[SCAN_PEN] - SaveRecordingToFileController error:${e.message}")
            }
        } finally {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "[SCAN_PEN] - SaveRecordingToFileController finally queue.size = ${RecordingSyncManager.pcmQueue.size}")
            }
            // Write the chunks still queued at stop, which also leaves the queue empty for the
            // next session.
            var rest: ByteArray? = RecordingSyncManager.pcmQueue.poll()
            while (rest != null) {
                RecordingSyncManager.mp3OutputStream?.write(rest, 0, rest.size)
                rest = RecordingSyncManager.pcmQueue.poll()
            }
            RecordingSyncManager.mp3OutputStream?.flush()
            RecordingSyncManager.mp3OutputStream?.close()
            // The stop callback runs on this worker thread, and only after the mp3 file is
            // complete.
            RecordingSyncManager.stopCallback?.onStopped()
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "[SCAN_PEN] - SaveRecordingToFileController Finish encode mp3  thread!")
            }
        }
    }
}
