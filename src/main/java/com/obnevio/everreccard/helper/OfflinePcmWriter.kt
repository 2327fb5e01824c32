/*
 * Converts each decoded PCM short buffer to bytes, appends them to the output stream and adds the
 * written byte count to helper.flushedBytes.
 */
package com.obnevio.everreccard.helper

import app.codec.bytes.AudioUtils
import java.io.FileOutputStream

/**
 * 离线合并写入器
 *
 * 负责将解码后的 PCM Short 数据写入 FileOutputStream
 */
class OfflinePcmWriter(
    private val outputStream: FileOutputStream,
    private val helper: EverRecCardReconnectMergeHelper,
) {
    suspend operator fun invoke(pcmData: ShortArray, length: Int) {
        val bytes = AudioUtils.shortsToBytes(pcmData)
        val written = bytes.size
        outputStream.write(bytes)
        helper.flushedBytes += written
    }
}
