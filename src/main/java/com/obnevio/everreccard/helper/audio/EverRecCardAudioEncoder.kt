/*
 * Carries the MP3 settings (defaults 16000 Hz, mono, 32 kbps, quality 7), which the companion
 * turns into the native format object, plus helpers for the files around an encode.
 * EncodeToMp3Coroutine gets its format from buildAudioFormat and then calls addId3v2Tag, which
 * rewrites the MP3 with a 10-byte ID3v2.3 header in front unless one is already there.
 * deletePcmFile removes a PCM file on its own.
 */
package com.obnevio.everreccard.helper.audio

import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everheadset.audio.SoldeLioAudioFormat as AudioFormat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * 音频编码工具类
 *
 * PCM -> MP3
 *
 * 默认编码参数：
 * - 采样率：16000 Hz
 * - 声道数：1（单声道）
 * - 码率：MP3 32kbps
 * - 编码质量：7
 */
class EverRecCardAudioEncoder(
    private val sampleRate: Int = 16000,
    private val channelCount: Int = 1,
    private val mp3Bitrate: Int = 32,
    private val quality: Int = 7
) {

    /**
     * 删除 PCM 临时文件
     *
     * @param pcmFilePath PCM 文件路径
     * @return true 表示删除成功或文件不存在，false 表示删除失败
     */
    fun deletePcmFile(pcmFilePath: String): Boolean {
        return try {
            val pcmFile = File(pcmFilePath)
            if (pcmFile.exists()) {
                // A failed delete returns false without logging, and a missing file returns true,
                // so repeated calls are harmless.
                val deleted = pcmFile.delete()
                if (deleted) {
                    GalleryUtils.logEverRecCardInfo("AudioEncoder 已删除 PCM 临时文件: $pcmFilePath")
                }
                deleted
            } else {
                true // 文件不存在，视为删除成功
            }
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("AudioEncoder 删除 PCM 文件失败: $pcmFilePath", e)
            false
        }
    }

    companion object {
        /**
         * 为 MP3 文件添加 ID3v2 标签（用于提高 iOS WebView 兼容性）
         *
         * @param mp3FilePath MP3 文件路径
         */
        fun addId3v2Tag(encoder: EverRecCardAudioEncoder, mp3FilePath: String) {
            val mp3File = File(mp3FilePath)
            // Missing or empty files are left untouched, with no log.
            if (!mp3File.exists() || mp3File.length() == 0L) {
                return
            }

            // 检查是否已经有 ID3v2 标签
            var hasId3v2 = false
            FileInputStream(mp3File).use { stream ->
                val header = ByteArray(10)
                val bytesRead = stream.read(header)
                // Only the first three bytes are compared with ID3, and a file shorter than three
                // bytes is treated as untagged.
                if (bytesRead >= 3) {
                    val id = String(header, 0, 3)
                    hasId3v2 = id == "ID3"
                }
            }

            if (hasId3v2) {
                GalleryUtils.logEverRecCardInfo("AudioEncoder MP3 文件已包含 ID3v2 标签")
                return
            }

            // The whole MP3 is read into memory before the file is reopened for writing, because
            // opening a FileOutputStream truncates it.
            val mp3Bytes = mp3File.readBytes()

            // ID3v2.3 头（10 字节，不含 frame）
            val id3Header = ByteArray(10)
            val id3Bytes = "ID3".toByteArray()
            id3Bytes.copyInto(id3Header)
            id3Header[3] = 0x03 // version 3
            id3Header[4] = 0x00 // revision
            id3Header[5] = 0x00 // flags
            // Bytes 6 to 9 are the tag size. All zero means the tag holds no frames, so the audio
            // starts right after these 10 bytes.
            id3Header[6] = 0x00
            id3Header[7] = 0x00
            id3Header[8] = 0x00
            id3Header[9] = 0x00

            // 覆盖原文件：ID3 头（10 字节）+ 原 MP3 数据
            FileOutputStream(mp3File).use { stream ->
                stream.write(id3Header)
                stream.write(mp3Bytes)
            }

            GalleryUtils.logEverRecCardInfo("AudioEncoder 已为 MP3 文件添加 ID3v2 标签以提高 iOS WebView 兼容性")
        }
        /**
         * 构建音频格式（统一配置）
         *
         * @return AudioFormat 对象
         */
        fun buildAudioFormat(encoder: EverRecCardAudioEncoder): AudioFormat {
            return AudioFormat().apply {
                inSampleRate = encoder.sampleRate
                channelCount = encoder.channelCount
                // Input and output rates are the same, so the MP3 is not resampled.
                outSampleRate = encoder.sampleRate // 输出采样率保持一致
                mp3OutBitrate = encoder.mp3Bitrate
                quality = encoder.quality
            }
        }
    }
}
