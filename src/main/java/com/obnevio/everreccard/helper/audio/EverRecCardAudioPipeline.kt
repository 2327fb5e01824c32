/*
 * Decodes a stream of Opus chunks into a PCM file on disk, then turns that file into an MP3 and a
 * note. start opens the decoder and the PCM output stream, and appendData decodes each chunk,
 * writes the PCM and passes the samples to uploadService. appendData also syncs the file about
 * every 1 MiB and stores a resume offset. pauseAndSave and savePartialData close the stream but
 * keep the PCM file and offset for a later appending start; finish encodes the MP3, creates the
 * note and deletes the device file, and cancel discards everything. start must come first, because
 * appendData drops data while outputStream is null.
 */
package com.obnevio.everreccard.helper.audio

import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import app.codec.bytes.AudioUtils
import com.obnevio.everreccard.helper.EverRecCardNoteHelper
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.manager.ResumeOffsetManager

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * pathMapper turns a bare file name into the path where the PCM and MP3 files are written, and
 * uploadService receives the start, PCM-data, completion and error callbacks.
 */
class EverRecCardAudioPipeline(
    private val uploadService: SuspendAudioEncoder,
    private val pathMapper: (String) -> String
) {

    // 封装 opus -> pcm 解码出口
    private val opusCodec = EverRecCardAudioDecoder()
    /**
     * In this class it is used to delete PCM files and is handed to EncodeToMp3Coroutine.
     */
    private val pcmFileTracker = EverRecCardAudioEncoder()

    /**
     * pcmFilePath and opusFileName are set by start and cleared by finish, cancel, savePartialData
     * and every notifyError, so null here means no active session.
     */
    private var pcmFilePath: String? = null
    private var opusFileName: String? = null
    private var outputStream: FileOutputStream? = null

    // 音频数据状态
    private val audioBuffer = AudioDataStats("音频数据")

    // 断点续传：本次录音开始时的初始偏移量
    private var initialOffset: Long = 0L

    /**
     * Null before start and after any path that clears the session.
     */
    fun getPcmFilePathOrNull(): String? = pcmFilePath

    fun getAudioBuffer(): AudioDataStats = audioBuffer

    /**
     * 暂停录音并保存PCM数据到磁盘，用于断点续传
     * 数据可以保存下来供下次继续录制
     */
    fun pauseAndSave() {
        // Unlike savePartialData, this keeps the decoder and the file names, so appendData stays
        // dropped until another start; exceptions from flush or close reach the caller.
        closeOutputStream(shouldSaveOffset = true)
    }

    /**
     * 完全取消处理，释放所有资源并删除PCM文件
     * 不生成MP3
     */
    fun cancel() {
        // Closes the stream without flush, sync or saving an offset.
        try {
            outputStream?.close()
            outputStream = null
            opusCodec.releaseDecoder()
            pcmFilePath?.let { pcmFileTracker.deletePcmFile(it) }
            pcmFilePath = null
            opusFileName = null
            GalleryUtils.logEverRecCardInfo("AudioPipeline 已取消处理")
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("AudioPipeline 取消处理失败", e)
        }
    }

    /**
     * 删除设备中的录音文件
     */
    suspend fun deleteDeviceRecordFile(manager: EverRecCardManager?, deviceFileName: String) {
        // With a null manager the response is null, so the failure branch only logs; nothing is
        // thrown to the caller.
        val deleteResponse = manager?.deleteDeviceFile(deviceFileName, 30 * 1000L)
        if (deleteResponse?.isSuccess() == true && deleteResponse.isDeleteSuccess()) {
            GalleryUtils.logEverRecCardInfo("AudioPipeline 已成功删除设备上的文件: $deviceFileName")
        } else {
            GalleryUtils.logEverRecCardError("AudioPipeline 删除设备文件失败: $deviceFileName, response=$deleteResponse", null)
        }
    }

    /**
     * appendMode reopens an existing PCM file for appending, and initialOffset is added to this
     * session's byte count whenever a resume offset is saved.
     */
    suspend fun start(opusFileName: String, appendMode: Boolean = false, initialOffset: Long = 0L) {
        try {
            this.opusFileName = opusFileName
            this.initialOffset = initialOffset
            audioBuffer.reset()
            bytesSinceFlush = 0L

            // On failure no stream is opened, so later appendData calls are skipped.
            if (!opusCodec.initDecoder()) {
                notifyError("初始化 Opus 解码器失败")
                return
            }

            // Every "opus" in the name is replaced, in any case, so "rec_opus.OPUS" becomes
            // "rec_pcm.pcm".
            var pcmFileName = opusFileName.replace("opus", "pcm", ignoreCase = true)
            pcmFileName = pathMapper.invoke(pcmFileName)
            val pcmFile = File(pcmFileName)
            // The mkdirs result is ignored; if the directory is still missing, opening the stream
            // throws and the catch below reports it.
            pcmFile.parentFile?.mkdirs()
            pcmFilePath = pcmFileName
            val fos = withContext(Dispatchers.IO) {
                FileOutputStream(pcmFileName, appendMode)
            }
            outputStream = fos
            GalleryUtils.logEverRecCardInfo("AudioPipeline 开始处理音频文件: $opusFileName, PCM路径: $pcmFileName, 追加模式: $appendMode")
            // Called only after the stream is open, so the receiver can rely on the PCM path
            // existing.
            uploadService.onStart(opusFileName, pcmFileName)
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("AudioPipeline 开始处理失败", e)
            notifyError("开始处理失败: ${e.message}")
        }
    }

    /**
     * Clearing the names also stops closeOutputStream from saving an offset and makes finish
     * report an empty path.
     */
    private suspend fun notifyError(message: String) {
        uploadService.onError(message)
        pcmFilePath = null
        opusFileName = null
    }

    suspend fun appendData(
        opusData: ByteArray,
        flushOnInterval: Boolean
    ) {
        // Empty chunks and chunks arriving with no open stream are dropped and never counted in
        // the stats.
        if (opusData.isEmpty()) return
        val targetFile = outputStream
        if (targetFile == null) {
            GalleryUtils.logEverRecCardDebug("AudioPipeline 文件输出流未初始化，跳过数据")
            return
        }

        val fos = targetFile
        try {
            // The stats take the raw Opus chunk, and the resume offsets are built from those
            // stats' totals.
            audioBuffer.record(opusData)

            // 解码音频
            withContext(Dispatchers.IO) {
                // The callback may run several times per chunk, and each call reports the size of
                // the whole Opus chunk.
                opusCodec.decode(opusData) { shorts, samplesPerChannel ->
                    val pcmData = AudioUtils.shortsToBytes(shorts)
                    fos.write(pcmData)
                    uploadService.onPcmData(shorts, samplesPerChannel, opusData.size)
                    if (flushOnInterval) {
                        bytesSinceFlush += pcmData.size
                    }
                }

                // 每累积一定量数据就强制刷新一次，确保数据持久化（整块解码完成后）
                if (flushOnInterval && bytesSinceFlush >= FLUSH_INTERVAL_BYTES) {
                    fos.flush()
                    fos.fd.sync()  // 强制文件系统同步
                    bytesSinceFlush = 0L

                    // 保存当前进度
                    val currentTotal = audioBuffer.getTotalBytes() + initialOffset
                    // Snapshots of the mutable names; if either is null, the sync still happens
                    // but no offset is saved.
                    val fileNameSnapshot = opusFileName
                    val pcmPathSnapshot = pcmFilePath
                    if (fileNameSnapshot != null && pcmPathSnapshot != null) {
                        ResumeOffsetManager.saveResumeOffset(fileNameSnapshot, pcmPathSnapshot, currentTotal)
                    }
                }
            }
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("AudioPipeline 处理音频数据失败", e)
            notifyError("处理音频数据失败: ${e.message}")
        }
    }

    // 关闭输出流，按需保存断点
    private fun closeOutputStream(shouldSaveOffset: Boolean) {
        // 断点续传：保存当前偏移量
        if (shouldSaveOffset) {
            // The offset is saved before closing and only when it is positive and both names are
            // set, so nothing is saved after a notifyError.
            val currentTotalOffset = audioBuffer.getTotalBytes() + initialOffset
            if (currentTotalOffset > 0 && opusFileName != null && pcmFilePath != null) {
                ResumeOffsetManager.saveResumeOffset(opusFileName!!, pcmFilePath!!, currentTotalOffset)
                GalleryUtils.logEverRecCardInfo("AudioPipeline 关闭流时已保存断点: $opusFileName, offset=$currentTotalOffset")
            }
        }

        val targetFile = outputStream
        if (targetFile != null) {
            // A failing sync is only logged and close still runs, but exceptions from flush or
            // close propagate.
            targetFile.flush()
            try {
                targetFile.fd.sync()  // 强制文件系统同步到磁盘
            } catch (e: Exception) {
                GalleryUtils.logEverRecCardError("AudioPipeline fd.sync() failed", e)
            }
            targetFile.close()
        }

        // Nulling the field makes a second close a no-op and makes appendData drop later chunks.
        outputStream = null
    }

    /**
     * Counts PCM bytes written since the last sync; start and each sync reset it to 0.
     */
    private var bytesSinceFlush = 0L
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    private val FLUSH_INTERVAL_BYTES = 1024 * 1024  // 每 1MB 刷新一次

    /**
     * 从文件名中解析时间戳
     * 文件名格式示例：
     * - call YYYY-MM-DD_HH-MM-SS.opus -> 解析为时间戳
     * - note YYYY-MM-DD_HH-MM-SS.opus -> 解析为时间戳
     *
     * @param fileName 文件名
     * @return 时间戳（毫秒），如果解析失败则返回null
     */
    fun parseTimestampFromFileName(fileName: String?): Long? {
        if (fileName.isNullOrEmpty()) return null

        try {
            // 移除文件扩展名（如 .opus, .mp3 等）
            val nameWithoutExt = fileName.substringBeforeLast('.')

            // 匹配格式: call/note YYYY-MM-DD_HH-MM-SS
            val pattern = Regex("""^(call|note)\s+(\d{4}-\d{2}-\d{2}_\d{2}-\d{2}-\d{2})""", RegexOption.IGNORE_CASE)
            val matchResult = pattern.find(nameWithoutExt)

            if (matchResult != null) {
                val datetimeStr = matchResult.groupValues[2]  // YYYY-MM-DD_HH-MM-SS

                // 拆分日期和时间部分
                val parts = datetimeStr.split("_")
                if (parts.size == 2) {
                    val dateParts = parts[0].split("-")      // YYYY-MM-DD
                    val timeParts = parts[1].split("-")      // HH-MM-SS

                    if (dateParts.size == 3 && timeParts.size == 3) {
                        // The regex admits only digits here, so toInt cannot fail.
                        val year = dateParts[0].toInt()
                        val month = dateParts[1].toInt()
                        val day = dateParts[2].toInt()
                        val hour = timeParts[0].toInt()
                        val minute = timeParts[1].toInt()
                        val second = timeParts[2].toInt()

                        // 创建 Calendar 并转换为时间戳
                        val calendar = Calendar.getInstance()
                        // Calendar months are zero-based.
                        calendar.set(year, month - 1, day, hour, minute, second)
                        // getInstance starts from the current time, so its milliseconds must be
                        // cleared.
                        calendar.set(Calendar.MILLISECOND, 0)

                        val timestamp = calendar.timeInMillis
                        GalleryUtils.logEverRecCardInfo("AudioPipeline 从文件名解析时间: $fileName -> $timestamp (${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.time)})")
                        return timestamp
                    }
                }
            } else {
                GalleryUtils.logEverRecCardDebug("AudioPipeline 文件名格式不匹配: $fileName")
            }
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("AudioPipeline 解析文件名时间失败: $fileName", e)
        }

        return null
    }

    /**
     * Runs on the IO dispatcher and returns the MP3 path on success, and also when only note
     * creation fails; it returns null on cancel or any earlier failure.
     */
    suspend fun finish(
        expectedSize: Long,
        deviceOpusFileName: String?,
        shouldCreateNote: Boolean,
        manager: EverRecCardManager?
    ): String? = withContext(Dispatchers.IO) {
        try {
            // No offset is saved because the session is ending.
            closeOutputStream(shouldSaveOffset = false)
            opusCodec.releaseDecoder()

            val pcmPath = pcmFilePath
            val opusFile = opusFileName

            if (pcmPath != null && opusFile != null) {
                GalleryUtils.logEverRecCardInfo("AudioPipeline PCM 文件写入完成: $pcmPath, 是否创建笔记: $shouldCreateNote")

                // In this branch neither onComplete nor onError is called.
                if (!shouldCreateNote) {
                    // 用户取消：跳过生成 MP3 和创建笔记，直接清理资源
                    GalleryUtils.logEverRecCardInfo("AudioPipeline 用户取消，跳过生成 MP3 和笔记，直接清理资源")
                    pcmFileTracker.deletePcmFile(pcmPath)

                    // 删除设备上的原始录音文件
                    deleteDeviceRecordFile(manager, deviceOpusFileName ?: opusFile)

                    pcmFilePath = null
                    opusFileName = null
                    return@withContext null
                }

                audioBuffer.logStats("文件 $opusFile", expectedSize)

                // 生成 MP3 文件名
                val targetDeviceFileName = deviceOpusFileName ?: opusFile
                // Uses the same replace rule as start, preferring the device file name over
                // opusFile.
                var mp3FileName = targetDeviceFileName.replace("opus", "mp3", ignoreCase = true)
                mp3FileName = pathMapper.invoke(mp3FileName)

                // 转换
                val encodeResult = EncodeToMp3Coroutine(pcmPath, mp3FileName, pcmFileTracker).encode()
                // On failure the PCM file stays on disk, but notifyError forgets its path.
                if (!encodeResult) {
                    notifyError("转换为 MP3 失败")
                    return@withContext null
                }

                // 删除临时 PCM 文件
                pcmFileTracker.deletePcmFile(pcmPath)
                GalleryUtils.logEverRecCardInfo("AudioPipeline 音频处理完成: $mp3FileName, 开始创建笔记")

                // 使用 deviceOpusFileName 或 opusFile 中的时间戳
                val fileReferenceTimestamp = deviceOpusFileName?.let { parseTimestampFromFileName(it) }
                    ?: parseTimestampFromFileName(opusFile)

                // 创建笔记，传递文件名中的时间戳
                val noteResult = EverRecCardNoteHelper.createNote(
                    Evernote.getAppContext(),
                    mp3FileName,
                    meetingStartTime = fileReferenceTimestamp,
                    extra = "mobile.android.xiangyu"
                )

                // The MP3 path is still returned, but the device file is kept and onComplete is
                // not called.
                if (!noteResult.success) {
                    notifyError("创建笔记失败: ${noteResult.error}")
                    return@withContext mp3FileName
                }

                // 笔记创建成功：删除设备上的原始录音文件
                deleteDeviceRecordFile(manager, deviceOpusFileName ?: opusFile)

                // 通知编码器录音已完成
                uploadService.onComplete(opusFile, expectedSize, mp3FileName)

                pcmFilePath = null
                opusFileName = null
                return@withContext mp3FileName
            } else {
                // Reached when start never completed or an earlier notifyError already cleared the
                // names.
                notifyError("文件路径为空")
            }
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("AudioPipeline 完成处理失败", e)
            notifyError("完成处理失败: ${e.message}")
        }
        // Result after the else branch or any caught exception.
        null
    }

    /**
     * 保存当前录制的部分音频数据到磁盘，用于断点续传
     * 返回当前累计的总偏移量，以便下次继续录制
     *
     * @param initialOffset 本次录制开始时的初始偏移量（用于计算总进度）
     * @return 分片保存后的累计总偏移量，如果无数据或保存失败则返回 null
     */
    suspend fun savePartialData(initialOffset: Long): Long? = withContext(Dispatchers.IO) {
        try {
            val bytesInThisSession = audioBuffer.getTotalBytes()
            val cumulativeTotal = initialOffset + bytesInThisSession

            // Returns null only when both values are zero or negative; with a positive offset and
            // no new bytes, it still closes and returns that offset.
            if (bytesInThisSession <= 0 && initialOffset <= 0) {
                GalleryUtils.logEverRecCardDebug("AudioPipeline savePartialData 无数据可保存")
                return@withContext null
            }

            // 关闭文件流并保存断点，保留 PCM 文件供下次继续
            closeOutputStream(shouldSaveOffset = true)
            opusCodec.releaseDecoder()

            GalleryUtils.logEverRecCardInfo(
                "AudioPipeline 断点续传已保存部分数据: " +
                "本次 $bytesInThisSession 字节, 累计 $cumulativeTotal 字节"
            )

            // The names are cleared, so resuming needs a new start with appendMode.
            pcmFilePath = null
            opusFileName = null

            return@withContext cumulativeTotal
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("AudioPipeline savePartialData 失败", e)
            return@withContext null
        }
    }
}
