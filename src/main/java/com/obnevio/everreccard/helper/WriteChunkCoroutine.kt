/*
 * Writes one offline chunk through the merge helper and, once the flushed-byte counter reaches 1
 * MiB, flushes the PCM stream, resets the counter and saves the resume offset for the current
 * file.
 */
package com.obnevio.everreccard.helper

import com.obnevio.everreccard.manager.ResumeOffsetManager

internal class WriteChunkCoroutine(
    private val mergeHelper: EverRecCardReconnectMergeHelper,
    private val chunk: ByteArray,
    private val received: Long
) {
    suspend fun run() {
        mergeHelper.writeOfflineChunk(chunk)
        // 每累计 1MB 刷新一次并记录续传偏移
        if (mergeHelper.flushedBytes >= 1048576L) {
            mergeHelper.getPcmStream()?.flush()
            // The counter resets before the null checks, so a missing file name or path skips the
            // save but still restarts the count.
            mergeHelper.flushedBytes = 0
            val fn = mergeHelper.getFileName()
            if (fn != null) {
                val pcmPath = mergeHelper.offlinePcmPath
                if (pcmPath != null) {
                    ResumeOffsetManager.saveResumeOffset(fn, pcmPath, received)
                }
            }
        }
    }
}
