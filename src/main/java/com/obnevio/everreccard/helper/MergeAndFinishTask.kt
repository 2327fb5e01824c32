/*
 * Finishes a reconnect merge on the IO dispatcher: it pauses the helper's pipeline, puts the
 * offline PCM file in front of the realtime PCM file, clears the stored resume offset for the
 * device file, flushes VAD recognition and finishes the pipeline with note creation. Progress goes
 * to helper.mutableProgress at 96, 99 and 100. It returns false when there is no pipeline or no
 * realtime PCM path, and true otherwise.
 */
package com.obnevio.everreccard.helper

import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils

import com.obnevio.utils.AccountPrefs
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 合并结束任务
 *
 * 负责停止转录、合并 PCM、清除断点续传、停止 ASR 循环
 */
class MergeAndFinishTask(
    private val helper: EverRecCardReconnectMergeHelper,
    private val fileName: String?,
) {
    suspend operator fun invoke(): Boolean = withContext(Dispatchers.IO) {
        val pipeline = helper.pipeline ?: return@withContext false
        helper.mutableProgress.value = EverRecCardReconnectMergeHelper.MergeProgress(
            progress = 96f,
            deviceRealtimeBytes = helper.expectedSize,
        )
        // The pipeline is paused and saved before its path is read, so the realtime file is
        // complete when it is copied.
        pipeline.pauseAndSave()
        val realtimePcm = pipeline.getPcmFilePathOrNull()
        val offlinePcm = helper.offlinePcmPath
        if (realtimePcm == null) {
            GalleryUtils.logEverRecCardError("ReconnectMergeHelper 实时 PCM 路径为空")
            return@withContext false
        }
        // Offline audio is written first, so a 1000-byte offline file and a 500-byte realtime file
        // give 1500 bytes with the offline part leading.
        if (offlinePcm != null && File(offlinePcm).let { it.exists() && it.canRead() }) {
            // For example, rec.pcm becomes rec_merged.pcm.
            val merged = realtimePcm.replace(".pcm", "_merged.pcm")
            withContext(Dispatchers.IO) {
                FileOutputStream(merged).use { out ->
                    FileInputStream(offlinePcm).use { it.copyTo(out) }
                    FileInputStream(realtimePcm).use { it.copyTo(out) }
                }
            }
            File(realtimePcm).delete()
            // The merged file takes the realtime name, so the pipeline finishes on the same path.
            File(merged).renameTo(File(realtimePcm))
            File(offlinePcm).delete()
            GalleryUtils.logEverRecCardInfo("ReconnectMergeHelper 已合并离线+实时 PCM")
        }
        // 清除断点续传信息
        fileName?.let { fn ->
            try {
                val context = Evernote.getAppContext()
                // The key includes the device file name, so only this file's offset is removed.
                val resumeKey = "everreccard_resume_offset_$fn"
                AccountPrefs.remove(context, resumeKey)
                GalleryUtils.logEverRecCardDebug("Preferences: 断点续传已清除 - $fn")
            } catch (e: Exception) {
                GalleryUtils.logEverRecCardError("Preferences: 清除断点续传失败", e)
            }
        }
        
        helper.mutableProgress.value = EverRecCardReconnectMergeHelper.MergeProgress(
            progress = 99f,
            deviceRealtimeBytes = helper.expectedSize,
        )
        
        // The VAD loop is stopped before the flush, so the remaining audio is recognized in one
        // final pass.
        helper.asrCapability.stopVadLoop()
        helper.asrCapability.flushVadAndRecognize()

        pipeline.finish(expectedSize = 0L, deviceOpusFileName = fileName, shouldCreateNote = true, manager = helper.manager)
        
        helper.mutableProgress.value = EverRecCardReconnectMergeHelper.MergeProgress(
            progress = 100f, 
            deviceRealtimeBytes = helper.expectedSize,
        )
        return@withContext true
    }
}
