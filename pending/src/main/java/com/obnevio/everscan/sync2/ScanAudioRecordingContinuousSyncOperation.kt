/*
 * Downloads a device recording into the account's Material directory in slices of at most 2 MB,
 * then imports the finished file into the library. startSync checks the name and uuid and keeps
 * the name inside that directory. It skips the download when the library already holds a row with
 * the same hash and name; otherwise it stores the callback and calls resumeDownload. Each call to
 * resumeDownload measures the file on disk to pick the next offset and asks CommandSender for a
 * slice. onComplete simply calls it again. Once nothing remains, a ProgressUpdate imports the file
 * on the io scheduler, and its save callback ends the sync.
 */
package com.obnevio.everscan.sync2

import com.evernote.util.FileUtils2
import logging3.Timber as b
import android.util.Log
import com.evernote.util.FileUtil
import com.evernote.util.AccountUtils
import com.obnevio.everscan.bean.Recording
import com.obnevio.everscan.material.MaterialImporter
import com.obnevio.everscan.material.ScanExcerptSaver
import com.obnevio.everscan.tcp.CommandSender
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Downloads a recording from the device slice by slice through [CommandSender] and imports
 * the finished file into the library.
 */
class ScanAudioRecordingContinuousSyncOperation(recording: Recording, id: String) :
    ScanAudioRecordingSyncOperation(recording, id) {

    /**
     * Set in startSync before the first slice request; resumeDownload does nothing while it is
     * null.
     */
    @Volatile
    private var recordingUuid: String? = null


    /**
     * Imports the downloaded file with the operation's file extension. AudioContinuousSaveCallback
     * then finishes or fails the sync.
     */
    class ProgressUpdate(
        val operation: ScanAudioRecordingContinuousSyncOperation,
        val callback: SyncCallback,
        val path: String
    ) : Callable<Unit> {
        override fun call() {
            val saver = ScanExcerptSaver.instance
            saver.importDeviceScan(
                path,
                operation.fileExtension,
                AudioContinuousSaveCallback(this)
            )
        }
    }

    /**
     * Compares canonical paths, so a name such as "../x" that resolves outside the directory is
     * rejected. The trailing separator stops a sibling like "Material2" from matching "Material",
     * and the directory itself does not count as inside. An IOException counts as outside.
     */
    private fun isInsideDirectory(directory: String, child: String?): Boolean {
        return try {
            val basePath = File(directory, ".").canonicalPath.let {
                if (it.endsWith(File.separator)) it else it + File.separator
            }
            File(directory, child).canonicalPath.startsWith(basePath)
        } catch (e: IOException) {
            false
        }
    }

    private fun resumeDownload() {
        val callback = callback
        val targetFilePath = filePath
        val requestUuid = recordingUuid
        // All three are set in startSync; if any is missing, this only logs and returns, so no
        // slice is requested and the sync does not end here.
        if (targetFilePath == null || callback == null || requestUuid == null) {
            if (b.isLoggable(Log.ERROR, null)) {
                b.log(
                    Log.ERROR,
                    null,
                    null,
                    "[SCAN_PEN] - " +
                            "!!!!!!!!!!!!!!!!!!!! Internal Error, there is something wrong with ScanAudioRecordingContinuousSyncOperation!!!!!!!!!"
                )
            }
            return
        }
        val currentFileSize = FileUtils2.getFileLength(targetFilePath)
        // The bytes on disk serve as the offset, so a partial file resumes where it stopped.
        // Example: size 5,000,000 with 2,097,152 on disk leaves 2,902,848, so the slice is
        // 2,097,152; the next call leaves 805,696 and requests that.
        val remainingSize = recording.size - currentFileSize
        // request at most 2 MB per slice
        val sliceSize: Long = Math.max(0, Math.min(remainingSize, 2097152L))
        // A file longer than the recording gives a negative remainder, which is clamped to a zero
        // slice and handled like a finished download.
        if (remainingSize == 0L || sliceSize == 0L) {
            // An empty file with nothing left to fetch means the recording has no content, so the
            // sync ends with false and nothing is imported.
            if (currentFileSize == 0L) {
                if (b.isLoggable(Log.WARN, null)) {
                    b.log(
                        Log.WARN,
                        null,
                        null,
                        "[SCAN_PEN] - The recoding = $recording 's content is empty!"
                    )
                }
                finishSync(callback, false)
            } else {
                if (b.isLoggable(Log.INFO, null)) {
                    b.log(
                        Log.INFO,
                        null,
                        null,
                        "[SCAN_PEN] - download complete targetFilePath = $targetFilePath, recording = $recording"
                    )
                }
                // Progress is reported first; the import then runs on the io scheduler so this
                // thread does not wait for it.
                notifyProgress(callback)
                val task = ProgressUpdate(this, callback, targetFilePath)
                Single.fromCallable(task).subscribeOn(Schedulers.io()).subscribe()
            }
        } else {
            if (b.isLoggable(Log.INFO, null)) {
                b.log(
                    Log.INFO,
                    null,
                    null,
                    "[SCAN_PEN] - Continue downloading, targetFilePath=$targetFilePath, recording = $recording, " +
                            "offset=$currentFileSize, sliceSize=$sliceSize, totalSize = ${recording.size}"
                )
            }
            // The request takes Int offsets and sizes, so the recording size must stay within Int
            // range.
            CommandSender.sendSyncRequest(
                requestUuid, targetFilePath,
                currentFileSize.toInt(), sliceSize.toInt(), recording.size.toInt()
            )
        }
    }

    /**
     * Status, msg and the reported path are not used; the stored callback and file path only
     * decide whether the next slice is requested.
     */
    override fun onComplete(status: Int, msg: String?, targetFilePath: String) {
        val callback = callback
        val currentFilePath = filePath
        if (callback == null || currentFilePath == null) {
            if (b.isLoggable(Log.ERROR, null)) {
                b.log(
                    Log.ERROR,
                    null,
                    null,
                    "[SCAN_PEN] - " +
                            "!!!!!!!!!!!!!!!!!!!! Internal Error, there is something wrong with ScanAudioRecordingSyncOperation!!!!!!!!!"
                )
            }
            return
        }
        resumeDownload()
    }

    override fun startSync(callback: SyncCallback) {
        var recordingFilePath = ""
        val fileName = recording.name
        val recordingUuid = recording.id
        if (fileName.isNullOrEmpty() || recordingUuid.isNullOrEmpty()) {
            failWithMessage(
                "failed to sync audio file as either fileName or uuid is empty",
                callback
            )
        } else {
            try {
                // If the directory cannot be prepared, the base path falls back to empty for the
                // checks below.
                recordingFilePath = "${AccountUtils.file().path}/Material/"
                val targetDirectory = File(recordingFilePath)
                if (!targetDirectory.isDirectory) {
                    targetDirectory.mkdirs()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                recordingFilePath = ""
            }
            // Names that resolve outside the Material directory are rejected before any download
            // starts.
            if (!isInsideDirectory(recordingFilePath, fileName)) {
                failWithMessage(
                    "failed to sync audio file as fileName is invalid",
                    callback
                )
                return
            }
            recordingFilePath = File(recordingFilePath, fileName).path

            // resumeDownload reads both of these, so they must be set before it runs.
            filePath = recordingFilePath
            this.recordingUuid = recordingUuid
            var recordingExists = false
            if (!fileName.isNullOrEmpty()) {
                // The duplicate check pairs the recording hash with the name MaterialImporter
                // derives from the recording path and a "wav" extension.
                val dbName = MaterialImporter.getFileName(
                    File(MaterialImporter.getRecordingPath(fileName)), "WAV".toLowerCase()
                )

                if (recording.hash != null && !dbName.isNullOrEmpty()) {
                    try {
                        val databaseHelper = AccountUtils.accountManager().account.databaseHelper
                        val db = databaseHelper.readableDatabase
                        val cursor = db.rawQuery(
                            "SELECT COUNT(*) FROM library_data WHERE resource_hash = ? AND name= ?",
                            arrayOf(recording.hash!!, dbName)
                        )
                        // cursor.use closes the cursor; a count above zero means that hash and
                        // name are already stored. A database error is only logged, and the
                        // download goes ahead.
                        recordingExists = cursor.use {
                            it.moveToFirst() && it.getInt(0) > 0
                        }
                    } catch (e: Exception) {
                        b.logWithoutTag(Log.ERROR, null, e, null)
                    }
                }
            }

            if (recordingExists) {
                if (b.isLoggable(Log.INFO, null)) {
                    b.log(
                        Log.INFO,
                        null,
                        null,
                        "[SCAN_PEN] - same recording $recording exists, quit sync."
                    )
                }
                active = false
                // The recording is already in the library, so the sync ends with false and no
                // slice is requested.
                finishSync(callback, false)
            } else {
                // Stored for resumeDownload and onComplete, which both stop without it.
                this.callback = callback
                val currentFileSize = FileUtils2.getFileLength(recordingFilePath)
                // A file already partly on disk reports its length as progress before the download
                // resumes.
                if (currentFileSize > 0) {
                    callback.onProgress(currentFileSize)
                }
                if (b.isLoggable(Log.INFO, null)) {
                    b.log(
                        Log.INFO,
                        null,
                        null,
                        "[SCAN_PEN] - start continuous download for recording = $recording"
                    )
                }
                resumeDownload()
            }
        }
    }
}
