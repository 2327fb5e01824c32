/*
 * Downloads one pen recording to the account's Material folder and imports it into the library,
 * reporting byte progress and the outcome through a SyncCallback. startSync validates the
 * recording, builds and checks the target path, and skips recordings already imported with the
 * same hash and name. It then stores callback and filePath and asks CommandSender to transfer the
 * file. The transfer reports back through onProgress, which turns cumulative byte counts into
 * increments, and through onComplete, which tops up progress, imports the file and finishes
 * through finishSync or failWithMessage. Both listener methods depend on startSync having stored
 * callback and filePath first.
 */
package com.obnevio.everscan.sync2

import com.evernote.util.FileUtils2
import android.net.Uri
import android.util.Log
import com.evernote.util.FileUtil
import com.evernote.util.AccountUtils
import com.obnevio.everscan.ScanType
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import com.obnevio.everscan.bean.Recording
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.material.ScanExcerptSaver
import com.obnevio.everscan.material.ScanSaveListener
import com.obnevio.everscan.sync.EverScanManager
import com.obnevio.everscan.tcp.CommandSender
import logging3.Timber as Logger
import java.io.File
import java.util.concurrent.Callable
import kotlin.math.max

open class ScanAudioRecordingSyncOperation(
    val recording: Recording,
    id: String
) : BaseSyncOperation(id), SyncProgressListener {

    /**
     * Volatile so that values written in startSync are visible to the listener methods on whatever
     * thread calls them.
     */
    @Volatile
    protected var callback: SyncCallback? = null

    @Volatile
    protected var filePath: String? = null

    /**
     * Cumulative byte count from the previous progress event; -1 means no event yet, so the first
     * event is passed on whole.
     */
    @Volatile
    private var lastProgress: Long = -1

    /**
     * Expected total from the latest progress event, used to top up the reported progress on
     * completion.
     */
    @Volatile
    private var totalBytes: Long = 0

    /**
     * Cleared when startSync rejects or skips the recording or when failWithMessage runs; isActive
     * returns it.
     */
    @Volatile
    protected var active: Boolean = true

    override fun onProgress(receivedBytes: Long, progress: Long) {
        val callback = callback
        // callback is assigned in startSync just before the transfer command is sent.
        // Events before that are dropped.
        if (callback == null) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!! Internal Error, there is something wrong with ScanAudioRecordingSyncOperation!!!!!!!!!")
            }
            return
        }

        // Converts the cumulative count into an increment: events of 1000 and then 3000 bytes
        // report 1000 and then 2000 to the callback.
        val last = lastProgress
        val diff = if (last < 0) receivedBytes else receivedBytes - last
        lastProgress = receivedBytes
        totalBytes = progress

        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - on notify recording file download progress: received=$receivedBytes, last=$last, mReceivedBytes=$diff")
        }

        // A count smaller than the previous one is only logged; the negative increment is still
        // passed on.
        if (diff < 0) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!! Internal Error, $diff is less than 0!!!!!!!!!!!!!!!!!!!!")
            }
        }

        callback.onProgress(diff)
    }

    override fun getSize(): Long = recording.size

    override fun setTimeout(timeout: Long) {
        super.setTimeout(timeout)
    }

    // about 50 KB per second, but at least 20 seconds
    override fun getTimeout(): Long = max(((recording.size / 1024).toDouble() / 50 * 1000).toLong(), 20000L)

    override fun onComplete(status: Int, error: String?, targetFilePath: String) {
        val callback = callback
        val filePath = filePath

        // Either value is null only when startSync did not reach the transfer step, so the event
        // is logged and ignored without touching any callback.
        if (callback == null || filePath == null) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!! Internal Error, there is something wrong with ScanAudioRecordingSyncOperation!!!!!!!!!")
            }
            return
        }

        if (error != null) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[SCAN_PEN] - $error")
            }
            failWithMessage(error, callback)
            return
        }

        // Checks the path stored in startSync; a zero-length file is reported as an unsuccessful
        // item rather than as an error.
        if (FileUtils2.getFileLength(filePath) == 0L) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "[SCAN_PEN] - The recoding = $recording 's content is empty!")
            }
            finishSync(callback, false)
            return
        }

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - download complete targetFilePath = $targetFilePath, id=${getId()}")
        }

        // Reports the bytes onProgress has not yet counted, so the callback's total reaches
        // totalBytes: a total of 5000 after a last count of 3000 adds 2000, and with no progress
        // event the whole total is sent.
        val remainingReceivedBytes = totalBytes - max(lastProgress, 0L)
        if (remainingReceivedBytes > 0) {
            callback.onProgress(remainingReceivedBytes)
        }

        // import the downloaded file in the background
        io.reactivex.Single.fromCallable(Callable {
            // The import result decides the outcome: success goes through finishSync, and failure
            // goes through failWithMessage with an empty string in place of a null message.
            ScanExcerptSaver.instance.importRecording(targetFilePath, getFileExtension(), object : ScanSaveListener {
                override fun onSuccess() {
                    finishSync(callback, true)
                }

                override fun onError(message: String?) {
                    failWithMessage(message ?: "", callback)
                }
            })
        }).E(r.a.q0.a.c()).z()
    }

    override fun isActive(): Boolean = active

    /**
     * Validation and the duplicate check come before the transfer. callback and filePath are set
     * just before the transfer command is sent.
     */
    override fun startSync(callback: SyncCallback) {
        val fileName = recording.name
        val uuid = recording.id

        // A missing name or id is an error result with null info, unlike the zero-size and
        // duplicate cases below, which report an unsuccessful item.
        if (fileName.isNullOrEmpty() || uuid.isNullOrEmpty()) {
            failWithMessage("failed to sync audio file as either fileName or uuid is empty", callback)
            return
        }

        // if recording size is 0, failed and return
        if (recording.size == 0L) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - Recoding file size is 0!!!!!!!!!!!. recoding = $recording")
            }
            active = false
            finishSync(callback, false)
            return
        }

        // get saving path
        var savePath = ""
        // If building the folder throws, savePath falls back to empty, and the containment check
        // below compares against that base instead.
        try {
            savePath = "${AccountUtils.file().basePath()}/Material/"
            val folder = File(savePath)
            if (!folder.isDirectory) {
                folder.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            savePath = ""
        }

        val targetFilePath = File(savePath, fileName).path
        val targetFile = File(targetFilePath)
        // Rejects names that resolve outside the save folder, such as "../x.wav"; isInsideFolder
        // compares canonical paths.
        if (!isInsideFolder(File(savePath), targetFile)) {
            failWithMessage("failed to sync audio file as fileName is invalid", callback)
            return
        }

        // do not sync the recording if an imported resource with the same hash and name exists
        val extension = getFileExtension()
        // The library name is the file name without its extension, so "a.mp3" is looked up as "a".
        val name = Uri.fromFile(targetFile).lastPathSegment?.removeSuffix(".$extension")
        if (recording.hash != null && !name.isNullOrEmpty()) {
            val hasSameResource = recording.hash!!.let { hash ->
                try {
                    // Counts library rows that match both hash and name; a query error counts as
                    // no match, so the download goes ahead.
                    AccountUtils.accountManager().account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT COUNT(*) FROM library_data WHERE resource_hash = ? AND name= ?",
                        arrayOf(hash, name)
                    ).use {
                        it.moveToFirst() && it.getInt(0) > 0
                    }
                } catch (e: Exception) {
                    Logger.log(Log.ERROR, null, e, null)
                    false
                }
            }
            if (hasSameResource) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - same recording $recording exists, quit sync.")
                }
                active = false
                finishSync(callback, false)
                return
            }
        }

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - start syncing recording file, targetFilePath=$targetFilePath, recording = $recording")
        }

        // These are stored only after every check passes and just before the transfer, so listener
        // events from this transfer find them; the earlier returns leave them null.
        this.callback = callback
        this.filePath = targetFilePath

        CommandSender.sendFileTransfer(uuid, targetFilePath)
    }

    private fun isInsideFolder(folder: File, file: File): Boolean {
        return try {
            // The trailing separator keeps a sibling such as Material2 from matching a base of
            // Material.
            val base = folder.canonicalPath.trimEnd(File.separatorChar) + File.separator
            file.canonicalPath.startsWith(base)
        } catch (e: Exception) {
            Logger.log(Log.ERROR, null, e, null)
            false
        }
    }

    /**
     * Same top-up as in onComplete, for subclasses to call.
     */
    protected fun notifyProgress(callback: SyncCallback) {
        val remainingReceivedBytes = totalBytes - max(lastProgress, 0L)
        if (remainingReceivedBytes > 0) {
            callback.onProgress(remainingReceivedBytes)
        }
    }

    /**
     * Reports an error with no item list, then marks the operation inactive and completed.
     */
    protected fun failWithMessage(message: String, callback: SyncCallback) {
        callback.onComplete(null, message)
        active = false
        markCompleted()
    }

    protected fun getFileExtension(): String {
        // Format 2 maps to mp3 and any other value to wav; the duplicate lookup and the import
        // both use the result.
        return when (recording.format) {
            2 -> "MP3".toLowerCase()
            else -> "WAV".toLowerCase() // supposing it's in wav format by default
        }
    }

    protected fun finishSync(callback: SyncCallback, success: Boolean) {
        // Success also tells EverScanManager that the item synced, with deleteAfterSync taken from
        // the current device, or false when there is none. Both branches report a result bean with
        // no error and then mark the operation completed.
        if (success) {
            callback.onComplete(listOf(createCompleteBean(ScanType.RECORDING, true)), null)
            EverScanManager.notifyItemsSynced(
                listOf(
                    ItemSyncCompleteBean(
                        getId(),
                        ScanType.RECORDING.value!!,
                        EverScanDeviceManager.getCurrentDevice()?.deleteAfterSync ?: false
                    )
                )
            )
        } else {
            callback.onComplete(listOf(createCompleteBean(ScanType.RECORDING, false)), null)
        }
        markCompleted()
    }

    override fun toString(): String {
        return "ScanAudioRecordingSyncOperation: recording=$recording"
    }

}
