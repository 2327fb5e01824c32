/*
 * Writes arrays taken from RecordingSyncManager.opQueue into recordingPcmFile while running is
 * set, but only while uploading is set. It also opens the input stream on the same file that
 * PcmReadTask reads from, so the file is written and read back at the same time; the finally block
 * flushes and closes both streams.
 */
package com.obnevio.everscan.ui.transcription.sync

import logging3.Timber as AppLog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.jvm.internal.Lambda

internal object PcmReceiveTask : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        try {
            var buffer: ByteArray?
            RecordingSyncManager.pcmOutputStream = BufferedOutputStream(FileOutputStream(RecordingSyncManager.recordingPcmFile), 8192)
            // The input stream is opened after the output stream has created the file; until this
            // field is set, PcmReadTask sees null and skips reading.
            RecordingSyncManager.pcmInputStream = BufferedInputStream(FileInputStream(RecordingSyncManager.recordingPcmFile))
            while (RecordingSyncManager.running.get()) {
                if (RecordingSyncManager.uploading.get()) {
                    synchronized(RecordingSyncManager.pcmReceiveLock) {
                        // take blocks until an array arrives; an interrupt from stopRecording
                        // makes it throw, which ends the loop through the catch block.
                        buffer = RecordingSyncManager.opQueue.take()
                        buffer?.let {
                            RecordingSyncManager.pcmOutputStream?.write(it, 0, it.size)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, null, "[SCAN_PEN] - startReceivePcmDataThread error:${e.message}")
            }
        } finally {
            RecordingSyncManager.pcmOutputStream?.flush()
            RecordingSyncManager.pcmOutputStream?.close()
            RecordingSyncManager.pcmInputStream?.close()
        }
    }
}
