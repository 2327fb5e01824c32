/*
 * Feeds live PCM chunks to an optional voice activity detector and turns them into volume levels
 * for the UI, then forwards the finished MP3 path. onPcmData drops empty chunks, scales samples to
 * floats for the detector, and passes the raw shorts to processVolumeBuffer. processVolumeBuffer
 * slices 1280-sample frames and runs each through calculateVolume before calling volumeCallback.
 * volumeBuffer carries samples between calls, so onStart must clear it before a new recording.
 */
package com.obnevio.everreccard.helper.audio

import com.evernote.ui.gallery.GalleryUtils
import com.k2fsa.sherpa.onnx.Vad
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.log10

class RealtimeAudioHandler(
    private val vad: Vad?, // VAD 实例，可选
    private val mp3Callback: ((String, String) -> Unit)?, // MP3 完成回调（可选）：原始 PCM 文件路径、MP3 文件路径
    private val volumeCallback: ((levels: LinkedList<Int>, interval: Long) -> Unit)? // 音量回调（可选）：音量等级列表(0-100)、间隔毫秒数
) : SuspendAudioEncoder {
    
    // VAD 处理锁，确保线程安全
    private val lock = Any()
    
    // 音量缓冲区：累积 chunk-sized 音频帧用于计算音量
    // 累积到 1280 样本（约 80ms @ 16kHz）后立即计算一次音量，确保快速响应
    private val volumeBuffer = LinkedList<Short>()
    
    /**
     * 计算音量
     * 将累积的音频数据转换为音量等级列表（0-100），用于UI显示
     * 直接计算一次音量，确保快速响应
     */
    private fun processVolumeBuffer(pcmData: ShortArray, sampleCount: Int) {
        // With no volume listener the samples are not buffered at all, so volumeBuffer stays
        // empty.
        if (volumeCallback == null) {
            return
        }

        try {
            // 计算 pcmData 中要使用的样本数（取较小值）
            val usableCount = minOf(sampleCount, pcmData.size)
            // Only the first min(sampleCount, pcmData.size) samples are taken; for example, a
            // 2048-slot array with sampleCount 1000 adds 1000 samples.
            if (usableCount <= 0) return

            // 直接将新数据添加到音量缓冲区
            for (i in 0 until usableCount) {
                volumeBuffer.add(pcmData[i])
            }

            // 只要累积了至少一个标准帧（chunk），就立即计算并回调
            // 注意：循环处理，以防 processVolumeBuffer 被调用得较慢，缓冲区积累了多个帧
            while (volumeBuffer.size >= 1280) {
                // Each pass removes exactly 1280 samples from the front, oldest first. A remainder
                // under 1280 stays queued for the next call; for example, 3000 buffered samples
                // give two frames and leave 440.
                val frameSize = 1280
                val frame = ShortArray(frameSize)
                for (j in 0 until frameSize) {
                    frame[j] = volumeBuffer.removeFirst()
                }

                // Frames here are exactly 1280 samples long, so calculateVolume returns one level
                // and each callback gets a one-element list, always with an interval of 500.
                val levels = calculateVolume(frame)
                if (levels.isNotEmpty()) {
                    // 直接回调音量数据
                    volumeCallback!!(levels, 500L)
                }
            }
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("RealtimeAudioHandler 计算音量失败", e)
        }
    }

    /**
     * 计算音量等级列表
     * @param audioData 音频数据（ShortArray）
     * @return 音量等级列表（0-100），每 1280 样本计算一个值，用于 VolumeView 显示
     */
    private fun calculateVolume(audioData: ShortArray): LinkedList<Int> {
        val levelList = LinkedList<Int>()

        try {
            if (audioData.isEmpty()) return levelList

                // 将每 1280 采样点计算为一个音量值
                val volumeStep = 1280
            // Ceiling division: 1280 samples give one segment, while 1281 give two, and the second
            // one is padded with zeros below.
            val segmentsNeeded = if (audioData.size % volumeStep == 0) {
                audioData.size / volumeStep
            } else {
                audioData.size / volumeStep + 1
            }

            val perSegment = ShortArray(volumeStep)

                for (seg in 0 until segmentsNeeded) {
                    // 复制当前 segment，剩余不足时填充 0
                    val start = seg * volumeStep
                    val copyLen = minOf(volumeStep, audioData.size - start)
                    System.arraycopy(audioData, start, perSegment, 0, copyLen)
                    // Zero-filling is needed because perSegment is reused across segments and
                    // would otherwise still hold the previous segment's tail.
                    if (copyLen < volumeStep) {
                        for (i in copyLen until volumeStep) {
                            perSegment[i] = 0.toShort()
                        }
                    }

                // 计算平均绝对值
                var segSum = 0.0
                for (i in 0 until volumeStep) {
                    segSum += abs(perSegment[i].toInt())
                }

                // Mean absolute amplitude over all 1280 slots, so zero padding lowers the average
                // of a short last segment.
                val average = segSum / volumeStep


                // 按平均音量所在区间选择放大系数
                val gain = when {
                    average < 200 -> 8
                    average < 300 -> 10
                    average < 500 -> 12
                    average < 700 -> 15
                    average < 1000 -> 18
                    else -> 21
                }

                // Log scale with a gain that grows with loudness, clamped to 5..100. For example,
                // an average of 250 uses gain 10, and log10(251)*10 ≈ 23.997 is stored as 23 after
                // truncation. Silence gives 0, which is raised to 5.
                val scaledVolume = (log10(1.0 + average) * gain).coerceIn(5.0, 100.0)
                levelList.add(scaledVolume.toInt())
            }
        } catch (e: Exception) {
            // On failure the levels gathered so far are returned, possibly empty, and
            // processVolumeBuffer skips an empty list.
            GalleryUtils.logEverRecCardError("RealtimeAudioHandler calculateVolumeFromShorts 失败", e)
        }
        return levelList
    }
    
    override suspend fun onStart(pcmPath: String, mp3Path: String) {
        GalleryUtils.logEverRecCardDebug("RealtimeAudioHandler 开始处理实时音频: $pcmPath")
        // Drops samples left over from an earlier session so the first frame holds only new audio.
        volumeBuffer.clear()
        System.currentTimeMillis()
    }

    override suspend fun onPcmData(pcmData: ShortArray, sampleCount: Int, sampleRate: Int) {
        try {
            // 验证 PCM 数据有效性
            if (pcmData.isEmpty() || sampleCount <= 0) {
                // 读取长度为 0 或数据无效，跳过处理
                GalleryUtils.logEverRecCardDebug("RealtimeAudioHandler 跳过无效的 PCM 数据: sampleCount=$sampleCount, pcmData.size=${pcmData.size}")
                return
            }

            // 如果 VAD 被禁用，仅处理音量回调，不进行 VAD 录制
            if (vad == null) {
                processVolumeBuffer(pcmData, sampleCount)
                return
            }
            
            // 更外层保护：把转换放到 try，避免空数组导致的崩溃
            // 检查 pcmData 和 sampleCount 的有效性
            val floatArray = if (pcmData.isEmpty() || sampleCount <= 0) {
                FloatArray(0)
            } else {
                val safeLen = minOf(sampleCount, pcmData.size)
                if (safeLen <= 0) {
                    // 安全长度无效，转换后的数组为空
                    FloatArray(0)
                } else {
                    // Scales 16-bit samples into [-1, 1) for the detector: -32768 becomes -1.0 and
                    // 16384 becomes 0.5.
                    FloatArray(safeLen) { idx -> pcmData[idx] / 32768.0f }
                }
            }

            // 再次验证 floatArray 有效性
            if (floatArray.isEmpty()) {
                GalleryUtils.logEverRecCardDebug("RealtimeAudioHandler 转换后的 FloatArray 为空，跳过处理")
                return
            }

            // Serializes acceptWaveform calls on this handler's detector across coroutines
            // entering onPcmData.
            synchronized(lock) {
                vad.acceptWaveform(floatArray)
            }

            // 处理音量计算
            processVolumeBuffer(pcmData, sampleCount)
            
        } catch (e: Throwable) {
            // 捕获所有 Throwable（包括 Error），避免崩溃
            val errorMsg = e.message ?: "未知错误"
            // 检查是否是 native 层的错误（如 std::exception）
            if (errorMsg.contains("NULL input") || errorMsg.contains("vector") || errorMsg.contains("Vad_acceptWaveform")) {
                GalleryUtils.logEverRecCardError("RealtimeAudioHandler VAD 处理失败（可能已释放）: $errorMsg", e)
            } else {
                GalleryUtils.logEverRecCardError("RealtimeAudioHandler 处理 PCM 数据失败: $errorMsg", e)
            }
        }
    }

    override suspend fun onComplete(pcmPath: String, mp3FileSize: Long, mp3Path: String) {
        GalleryUtils.logEverRecCardInfo("RealtimeAudioHandler 实时音频处理完成（已保存 MP3）: $pcmPath -> $mp3Path")
        // An empty mp3Path means no callback; mp3FileSize is not used by this handler.
        if (mp3Path.isNotEmpty()) {
            mp3Callback?.invoke(pcmPath, mp3Path)
        }
    }

    override suspend fun onError(error: String) {
        // Errors are only logged; no callback reports them to the owner.
        GalleryUtils.logEverRecCardError("RealtimeAudioHandler 实时音频处理错误: $error", Exception(error))
    }
}
