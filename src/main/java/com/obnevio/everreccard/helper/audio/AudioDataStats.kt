/*
 * Accumulates, for one named stream, how many non-empty audio byte chunks were recorded and their
 * total size, and writes both to the info log on request. The two counters are separate
 * AtomicLongs, so record, logStats and reset can be called from different threads. A log taken
 * while a record is in progress may show a byte total and a chunk count from different moments.
 */
package com.obnevio.everreccard.helper.audio

import com.evernote.ui.gallery.GalleryUtils
import java.util.concurrent.atomic.AtomicLong

/**
 * 音频数据统计工具
 *
 * 用于统计累计接收的音频数据大小和次数
 */
class AudioDataStats(private val name: String) {

    private val totalBytes = AtomicLong(0L)
    private val chunkCount = AtomicLong(0L)

    /**
     * 记录接收到的数据
     *
     * @param data 接收到的音频数据
     */
    fun record(data: ByteArray) {
        // Empty arrays are ignored, so they count toward neither the byte total nor the chunk
        // count.
        if (data.isEmpty()) return
        try {
            val size = data.size
            if (size > 0) {
                totalBytes.addAndGet(size.toLong())
                chunkCount.incrementAndGet()
            }
        } catch (e: Throwable) {
            // 统计失败不影响主流程
            GalleryUtils.logEverRecCardDebug("AudioDataStatistics 统计 $name 时出错: ${e.message}")
        }
    }

    /**
     * 获取累计接收的总字节数
     */
    fun getTotalBytes(): Long = totalBytes.get()

    /**
     * 输出统计信息
     *
     * @param context 上下文信息（为空时不输出）
     * @param expectedSize 期望的文件大小（不大于 0 时不输出），用于对比
     */
    fun logStats(context: String, expectedSize: Long) {
        try {
            val total = totalBytes.get()
            val count = chunkCount.get()
            // Example: 3072 bytes are logged as 3.00 KB and 0.0029 MB.
            val totalKB = total / 1024.0
            val totalMB = totalKB / 1024.0

            val contextInfo = if (context.isNotEmpty()) " - $context" else ""
            val expectedInfo = if (expectedSize > 0) ", 期望大小: $expectedSize" else ""
            GalleryUtils.logEverRecCardInfo(
                "AudioDataStatistics [统计] $name$contextInfo " +
                        "累计接收: ${String.format("%.2f", totalKB)} KB (${String.format("%.4f", totalMB)} MB), " +
                        "次数: $count, " +
                        "字节: $total$expectedInfo"
            )
        } catch (e: Throwable) {
            // 统计失败不影响主流程
            GalleryUtils.logEverRecCardDebug("AudioDataStatistics 计算 $name 统计时出错: ${e.message}")
        }
    }

    /**
     * 重置统计数据
     */
    fun reset() {
        // The two counters are cleared one after the other, not as one atomic step.
        totalBytes.set(0L)
        chunkCount.set(0L)
    }
}
