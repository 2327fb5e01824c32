/*
 * Turns an existing PCM file into an MP3 using the encoder's sample rate, channel count, bitrate
 * and quality, then puts an ID3v2 header in front of it. It returns false if the input is missing,
 * if the output never appears, or if anything throws before the MP3 is confirmed.
 */
package com.obnevio.everreccard.helper.audio

import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.lame.Mp3Encoder
import java.io.File

/**
 * PCM -> MP3 编码
 */
class EncodeToMp3Coroutine(
    private val pcmFilePath: String,
    private val mp3FilePath: String?,
    private val encoder: EverRecCardAudioEncoder
) {

    /**
     * 执行编码
     */
    fun encode(): Boolean {
        try {
            if (!File(pcmFilePath).exists()) {
                GalleryUtils.logEverRecCardInfo("AudioEncoder PCM 文件不存在: $pcmFilePath")
                return false
            }

            // Without an explicit path, the output name comes from replacing every "pcm" in the
            // input path, ignoring case, e.g. /a/rec.PCM becomes /a/rec.mp3.
            val targetMp3Path = mp3FilePath ?: pcmFilePath.replace("pcm", "mp3", true)
            val audioFormat = EverRecCardAudioEncoder.buildAudioFormat(encoder)

            // 使用 Mp3Encoder.encode 进行编码
            app.util5.encodeMp3(pcmFilePath, targetMp3Path, audioFormat, true)

            if (!File(targetMp3Path).exists()) {
                GalleryUtils.logEverRecCardInfo("AudioEncoder MP3 文件编码后不存在: $targetMp3Path")
                return false
            }

            // 添加 ID3v2 标签以提高 iOS WebView 兼容性，失败不影响结果
            try {
                EverRecCardAudioEncoder.addId3v2Tag(encoder, targetMp3Path)
                GalleryUtils.logEverRecCardInfo("AudioEncoder MP3 编码成功并添加 ID3v2 标签: $targetMp3Path")
            } catch (e: Exception) {
                GalleryUtils.logEverRecCardError("AudioEncoder 添加 ID3v2 标签失败，但 MP3 文件已生成", e)
            }

            return true
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("AudioEncoder MP3 编码失败", e)
            return false
        }
    }
}
