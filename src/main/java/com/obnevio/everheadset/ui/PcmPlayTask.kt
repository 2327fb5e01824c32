/*
 * Runnable that does one of two jobs by type: 0 reads a raw PCM file into a new PcmBuffer in
 * chunks, and any other value runs the scanRunnable of a BLE GATT service passed in as file.
 * Errors from opening or reading the file are captured by runCatching and logged instead of being
 * thrown to the thread that runs the task.
 */
package com.obnevio.everheadset.ui

import audio.PcmBuffer
import com.obnevio.everscan.ble.BleGattService
import logging3.Timber as AppLogger
import java.io.File
import java.io.FileInputStream

class PcmPlayTask(
    private val file: Any,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> playFile(file as File)
            else -> (file as BleGattService).scanRunnable.run()
        }
    }

    private fun playFile(file: File) {
        val result = runCatching {
            val buffer = PcmBuffer()
            val input = FileInputStream(file)
            try {
                // Each read fills at most 1280 bytes. A short final read, for example 300 bytes,
                // is trimmed with copyOf(300) so the buffer never receives leftover bytes from the
                // previous chunk.
                val pcmData = ByteArray(1280)
                var n = 0
                // The loop ends when read returns -1 at the end of the stream.
                while (input.read(pcmData).also { n = it } > 0) {
                    buffer.write(if (n == pcmData.size) pcmData else pcmData.copyOf(n))
                }
            } finally {
                // The stream is closed even when a read throws, and the exception still reaches
                // runCatching.
                input.close()
            }
        }
        result.onFailure {
            if (AppLogger.isLoggable(4, null)) {
                val message = StringBuilder()
                message.append("[EVER_BUDS]")
                message.append(" - ")
                message.append("Soldelio pcm player error! msg:${it.message} ")
                AppLogger.log(4, null, null, message.toString())
            }
        }
    }
}
