/*
 * Downloads one recording from the device into the account's Material folder and imports it as a
 * recording note. start validates the name and id, skips empty or already-existing recordings, and
 * keeps the path inside the folder. It then stores the callback and path and sends the uuid
 * command. Results come back through DownloadListener2: onProgress forwards byte deltas, and
 * onFinished checks for errors and empty files, flushes pending bytes and imports on an IO thread.
 * finish and fail report to the callback and mark the operation complete. Protected accessors let
 * a subclass reuse this state.
 */
package app.sydarex

import android.net.Uri
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.obnevio.everscan.ContentKind
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import com.obnevio.everscan.bean.Recording
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.note.EverScanLibrary
import com.obnevio.everscan.note.LibraryImportCallback
import com.obnevio.everscan.sync.ScanSyncManager
import com.obnevio.everscan.tcp.ScanCommandSender
import com.obnevio.library.bean.Material
import com.obnevio.library.database.materialExists
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import java.io.File

open class RecordingSyncOperation(
    private val recording: Recording,
    id: String,
) : AbstractSyncOperation(id), DownloadListener2 {

    /**
     * Null until start passes its checks. onProgress and onFinished log and ignore events while it
     * is null.
     */
    @Volatile
    private var callback: SyncCallback? = null

    @Volatile
    private var targetFilePath: String? = null

    /**
     * TODO use a thread safe container
     */
    @Volatile
    private var totalReceived = 0L

    /**
     * A value of -1 means no progress has arrived yet. totalReceived holds the last reported
     * total, and the difference between the two is the bytes still unreported.
     */
    @Volatile
    private var lastReceived = -1L

    /**
     * True by default. It is cleared when the recording is empty or already exists, or when the
     * operation fails.
     */
    @Volatile
    private var uploadRequired = true

    /**
     * Always the recording's own size. setSize stores into the parent field, which this getter
     * ignores.
     */
    override fun getSize(): Long {
        return recording.size
    }

    /**
     * Example: size 5242880 gives 5120 KiB, 5120/50*1000 = 102400 ms. Size 500000 gives 488 KiB
     * after integer division, which is 9760 ms, raised to the 20000 minimum.
     */
    override fun getTimeout(): Long {
        return Math.max(
            // if less than 20 seconds, consider it as 20 seconds timeout
            ((recording.size / 1024).toDouble() / 50 * 1000).toLong(), 20000L
        )
    }

    override fun onProgress(received: Long, total: Long) {
        val callback = callback
        if (callback == null) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(
                    6, null, null,
                    "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!! Internal Error, there is something wrong with ScanAudioRecordingSyncOperation!!!!!!!!!"
                )
            }
            return
        }
        // Example: with lastReceived -1 and received 1000, delta is 1000. A next call with
        // received 3000 gives 2000.
        val delta = if (lastReceived < 0) received else received - lastReceived
        // when it's less than 0, something is wrong
        val last = lastReceived
        lastReceived = received
        totalReceived = total
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "[SCAN_PEN] - on notify recording file download progress: received=$received, last=$last, mReceivedBytes=$delta"
            )
        }
        if (delta < 0 && Logger.isLoggable(6, null)) {
            Logger.log(
                6, null, null,
                "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!! Internal Error, $delta is less than 0!!!!!!!!!!!!!!!!!!!!"
            )
        }
        // The delta is forwarded even when negative; it is only logged as an error.
        callback.reportProgress(delta)
    }

    override fun onFinished(code: Int, error: String?, targetPath: String) {
        val callback = callback
        val targetFilePath = targetFilePath
        if (callback == null || targetFilePath == null) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(
                    6, null, null,
                    "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!! Internal Error, there is something wrong with ScanAudioRecordingSyncOperation!!!!!!!!!"
                )
            }
            return
        }
        if (error != null) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[SCAN_PEN] - $error")
            }
            fail(error, callback)
            return
        }
        // A download that produced an empty file completes without reporting to the device.
        if (FileUtils2.getFileLength(targetFilePath) == 0L) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "[SCAN_PEN] - The recoding = $recording 's content is empty!")
            }
            finish(callback, false)
            return
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - download complete targetFilePath = $targetPath, id=${id}")
        }
        // report pending bytes
        val bytes = totalReceived - maxOf(lastReceived, 0L)
        if (bytes > 0) {
            callback.reportProgress(bytes)
        }
        // Imports the path passed by the listener, on the IO scheduler. Exceptions from the
        // callable go to fail.
        Single.fromCallable {
            EverScanLibrary.instance.createRecordingNote(
                targetPath,
                mimeType,
                object : LibraryImportCallback {
                    override fun onImported(material: Material) {
                        finish(callback, true)
                    }

                    override fun onError(errorCode: String) {
                        fail(errorCode ?: "save to library failed.", callback)
                    }
                })
        }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { e -> fail(e.message ?: "save to library failed.", callback) })
    }

    /**
     * TODO how to add continuous sync capability to composition class
     */
    override fun isUploadRequired(): Boolean {
        // Read by the caller after completion. It is false after a skip or a failure.
        return uploadRequired
    }

    override fun start(callback: SyncCallback) {
        // prepare and check
        val fileName = recording.name
        val uuid = recording.id
        if (fileName.isNullOrEmpty() || uuid.isNullOrEmpty()) {
            fail("failed to sync audio file as either fileName or uuid is empty", callback)
            return
        }

        // An empty recording is not downloaded. It completes without reporting to the device and
        // requires no upload.
        if (recording.size == 0L) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - Recoding file size is 0!!!!!!!!!!!. recoding = $recording")
            }
            uploadRequired = false
            finish(callback, false)
            return
        }

        // Creates the Material folder if it is missing. Any exception leaves fileDir empty, and
        // the resulting path still goes through isInsideDir.
        val fileDir = try {
            val fileDir = AccountUtils.file().getDirPath() + "/Material/"
            val file = File(fileDir)
            if (!file.isDirectory) {
                file.mkdirs()
            }
            fileDir
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val recordingFile = File(fileDir + fileName)
        // Rejects names that resolve outside the folder, for example a name starting with "../".
        if (!isInsideDir(fileDir, recordingFile)) {
            fail("failed to sync audio file as fileName is not inside the material folder", callback)
            return
        }
        val targetFilePath = recordingFile.path
        val mimeType = mimeType
        // Example: a target ending in "rec_01.wav" gives the material name "rec_01".
        val lastPathSegment = Uri.fromFile(File(targetFilePath)).lastPathSegment
        val materialName = lastPathSegment?.substringBeforeLast('.')

        // Both a hash and a non-empty name are needed to match an existing material; otherwise the
        // recording is downloaded.
        val exist = recording.hash != null && !materialName.isNullOrEmpty() && recording.hash!!.let {
            materialExists(
                it,
                materialName
            )
        }

        if (exist) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - same recording $recording exists, quit sync.")
            }
            uploadRequired = false
            finish(callback, false)
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "[SCAN_PEN] - start syncing recording file, targetFilePath=$targetFilePath, recording = $recording"
            )
        }
        // Stored before the command is sent so that listener events from the transfer find them.
        this.callback = callback
        this.targetFilePath = targetFilePath
        ScanCommandSender.sendUuidCommand(uuid, targetFilePath)
    }

    protected fun getCallback(): SyncCallback? {
        return callback
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is appended so that a sibling such as "MaterialX" does not match a "Material"
     * prefix. Any exception gives false.
     */
    private fun isInsideDir(dir: String, file: File): Boolean {
        return try {
            val basePath = File(dir).canonicalPath
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            file.canonicalPath.startsWith(prefix)
        } catch (e: Exception) {
            false
        }
    }

    protected fun getTargetFilePath(): String? {
        return targetFilePath
    }

    /**
     * A format value of 2 maps to MPEG audio; every other value maps to WAV.
     */
    protected val mimeType: String
        get() = if (recording.format == 2) "audio/mpeg" else "audio/wav"

    fun getRecording(): Recording {
        return recording
    }

    override fun setSize(size: Long) {
        super.setSize(size)
    }

    /**
     * The same calculation onFinished uses, exposed for subclasses that finish the download
     * themselves.
     */
    protected fun reportPendingBytes(callback: SyncCallback) {
        val pendingBytes = totalReceived - maxOf(lastReceived, 0L)
        if (pendingBytes > 0) {
            callback.reportProgress(pendingBytes)
        }
    }

    /**
     * Reports null beans with the message, clears uploadRequired and marks the operation complete,
     * in that order.
     */
    protected fun fail(error: String, callback: SyncCallback) {
        callback.onComplete(null, error)
        uploadRequired = false
        markCompleted()
    }

    protected fun setCallback(callback: SyncCallback) {
        this.callback = callback
    }

    protected fun setUploadRequired(uploadRequired: Boolean) {
        this.uploadRequired = uploadRequired
    }

    protected fun setTargetFilePath(targetFilePath: String) {
        this.targetFilePath = targetFilePath
    }

    override fun toString(): String {
        return "ScanAudioRecordingSyncOperation: recording=$recording"
    }

    /**
     * With shouldReport, the callback's bean carries cmdSent true, and a second bean is sent to
     * the device through ScanSyncManager. That second bean takes its delete flag from the current
     * device, defaulting to false. Without shouldReport, only a bean with cmdSent false goes to
     * the callback.
     */
    protected fun finish(callback: SyncCallback, shouldReport: Boolean) {
        if (shouldReport) {
            val syncType = ContentKind.RECORDING
            callback.onComplete(listOf(createCompleteBean(syncType, true)), null)
            ScanSyncManager.sendSyncCompletion(
                listOf(
                    ItemSyncCompleteBean(
                        id = id,
                        type = syncType.value!!,
                        delete = EverScanDeviceManager.getCurrentDevice()?.deleteAfterSync
                            ?: false
                    )
                )
            )
        } else {
            callback.onComplete(listOf(createCompleteBean(ContentKind.RECORDING, false)), null)
        }


        // Completion is marked only after the callback and any device notification have been
        // issued.
        markCompleted()
    }


}
