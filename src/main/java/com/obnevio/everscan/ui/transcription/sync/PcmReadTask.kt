/*
 * Forwards bytes read back from the PCM file to PenAudioSender while RecordingSyncManager.running
 * is set. It reads only while uploading is set and bytes are available, in chunks of up to 1024
 * bytes under pcmReadLock, and closes the shared input stream when the loop ends or fails.
 */
package com.obnevio.everscan.ui.transcription.sync

import logging3.Timber as AppLog
import kotlin.jvm.internal.Lambda

internal object PcmReadTask : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        try {
            val buffer = ByteArray(1024)
            while (RecordingSyncManager.running.get()) {
                if (RecordingSyncManager.uploading.get() && (RecordingSyncManager.pcmInputStream?.available() ?: -1) > 0) {
                    synchronized(RecordingSyncManager.pcmReadLock) {
                        val count = RecordingSyncManager.pcmInputStream?.read(buffer) ?: -1
                        // copyOf keeps only the bytes actually read, because the buffer is reused:
                        // a 300-byte read sends 300 bytes, not the stale 1024.
                        if (count > 0) PenAudioSender.enqueuePcm(buffer.copyOf(count))
                        Thread.sleep(1)
                    }
                }
            }
        } catch (e: Exception) {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, null, "[SCAN_PEN] - startReadPcmDataThread error:${e.message}")
            }
        } finally {
            RecordingSyncManager.pcmInputStream?.close()
        }
    }

}
