/*
 * Holds one native Opus decoder handle and turns Opus bytes into PCM frames, which it delivers
 * through a suspending callback. initDecoder must succeed before decode does any work.
 * releaseDecoder frees the handle and zeroes it, so initDecoder can create a fresh one. Each frame
 * is decoded into one shared 4096-sample buffer and then copied out, so the callback may keep its
 * array.
 */
package com.obnevio.everreccard.helper.audio

import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.opus.OpusUtils

/**
 * Opus 音频解码器
 *
 * 负责将 Opus 编码数据解码为 PCM 数据
 *
 */
class EverRecCardAudioDecoder(
    private val sampleRate: Int = 16000,
    private val channelCount: Int = 1
) {

    /**
     * Zero means there is no decoder, and every method checks for it before touching the native
     * handle.
     */
    @Volatile
    private var decoderHandle: Long = 0L

    private val pcmBuffer = ShortArray(4096)

    /**
     * 批量解码整段 Opus 数据
     *
     * 按 40 字节切片逐帧解码，对每一帧 PCM 输出回调给调用方。
     *
     * 单帧解码失败仅记录错误、不影响后续帧。
     *
     * @param opusData Opus 数据（任意长度，会自动按帧切。空数组返回 0 不触发任何调用）
     * @param onPcm PCM 输出回调，参数为 (pcm 数据, 有效样本数)；pcm 数据为每帧新分配的副本。
     * @return 成功解码并回调的 opus 字节数
     */
    suspend fun decode(
        opusData: ByteArray,
        onPcm: suspend (pcm: ShortArray, length: Int) -> Unit
    ): Long {
        if (opusData.isEmpty()) return 0L
        // The handle is read once, and the whole loop uses that value.
        val handle = decoderHandle
        if (handle == 0L) {
            GalleryUtils.logEverRecCardDebug("AudioDecoder 解码器未初始化，跳过解码")
            return 0L
        }

        var totalConsumed = 0L
        var offset = 0
        try {
            while (offset < opusData.size) {
                // Input is cut into 40-byte slices, and the last one may be shorter: 100 bytes
                // give slices of 40, 40 and 20.
                val end = minOf(offset + 40, opusData.size)
                val frame = opusData.copyOfRange(offset, end)
                try {
                    val samples = OpusUtils.decode(handle, frame, pcmBuffer)
                    // Only frames that yield samples add to the returned count. A zero result is
                    // skipped silently and a negative one is logged as an error code, so the
                    // result can be below opusData.size.
                    if (samples > 0) {
                        onPcm(pcmBuffer.copyOf(samples), samples)
                        totalConsumed += frame.size
                    } else if (samples < 0) {
                        GalleryUtils.logEverRecCardDebug(
                            "AudioDecoder Opus 解码失败，错误码: $samples (offset=$offset)"
                        )
                    }
                } catch (e: Exception) {
                    GalleryUtils.logEverRecCardError(
                        "AudioDecoder Opus 解码块失败 (offset=$offset)", e
                    )
                }
                // The offset advances even when a frame fails, so one bad slice never stops the
                // rest.
                offset += 40
            }
        } catch (e: Throwable) {
            GalleryUtils.logEverRecCardError("AudioDecoder 解码过程异常", e)
        }
        return totalConsumed
    }

    /**
     * 创建 Opus 解码器
     */
    fun initDecoder(): Boolean {
        if (decoderHandle != 0L) {
            GalleryUtils.logEverRecCardDebug("AudioDecoder 解码器已初始化，跳过")
            return true
        }

        return try {
            decoderHandle = OpusUtils.createDecoder(sampleRate, channelCount)
            // A zero handle from createDecoder counts as failure and leaves the decoder
            // uninitialised.
            if (decoderHandle == 0L) {
                GalleryUtils.logEverRecCardError("AudioDecoder 创建 Opus 解码器失败", IllegalStateException("createDecoder returned 0"))
                false
            } else {
                GalleryUtils.logEverRecCardDebug("AudioDecoder Opus 解码器创建成功 (sampleRate=$sampleRate, channelCount=$channelCount)")
                true
            }
        } catch (e: Throwable) {
            GalleryUtils.logEverRecCardError("AudioDecoder 创建 Opus 解码器异常", e)
            decoderHandle = 0L
            false
        }
    }

    /**
     * 释放 Opus 解码器资源
     */
    fun releaseDecoder() {
        if (decoderHandle != 0L) {
            try {
                OpusUtils.destroyDecoder(decoderHandle)
                GalleryUtils.logEverRecCardDebug("AudioDecoder Opus 解码器已释放")
            } catch (e: Throwable) {
                GalleryUtils.logEverRecCardError("AudioDecoder 释放 Opus 解码器失败", e)
            } finally {
                decoderHandle = 0L
            }
        }
    }
}
