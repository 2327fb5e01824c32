/*
 * Downloads a recording in slices of at most 2097152 bytes and resumes from whatever is already on
 * disk. start validates the recording, sets the target path and id, and quits if the material
 * already exists. It then reports bytes found on disk and calls continueDownload. Each onFinished
 * from the transfer calls continueDownload again, and that call requests the next slice starting
 * at the file's current length. When nothing remains, the file is imported into the library on an
 * IO thread, and finish or fail reports to the callback. The callback, path and pending-byte state
 * are shared with the parent class.
 */
package app.sydarex

import com.evernote.util.FileUtils2
import com.obnevio.everscan.bean.Recording
import com.obnevio.everscan.note.EverScanLibrary
import com.obnevio.everscan.note.LibraryImportCallback
import com.obnevio.everscan.note.ScanRecordingUtil
import com.obnevio.everscan.tcp.ScanCommandSender
import com.obnevio.library.bean.Material
import com.obnevio.library.database.materialExists
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import java.io.File

/**
 * Reuses the parent's callback, target path, progress counters and finish/fail reporting, and
 * replaces only start and onFinished.
 */
class ContinuousRecordingSyncOperation(
    recording: Recording,
    id: String
) : RecordingSyncOperation(recording, id) {

    /**
     * Set in start after validation and read by continueDownload. It is null until start runs, and
     * continueDownload gives up while it is null.
     */
    @Volatile
    private var recordingId: String? = null

    /**
     * Called once from start and again after each finished slice, so the file length on disk is
     * the only record of how far the download has got.
     */
    private fun continueDownload() {
        val callback = getCallback()
        val targetFilePath = getTargetFilePath()
        val recordingId = recordingId
        if (targetFilePath == null || callback == null || recordingId == null) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(
                    6, null, null,
                    "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!! Internal Error, there is something wrong with ScanAudioRecordingContinuousSyncOperation!!!!!!!!!"
                )
            }
            return
        }
        // Resuming from the file length means a partial file left on disk from an earlier attempt
        // is not fetched again.
        val offset = FileUtils2.getFileLength(targetFilePath)
        /**
         * if same size, means complete
         */
        val remaining = getRecording().size - offset
        // Example: size 5000000 and offset 4194304 give remaining 805696, so the slice is 805696
        // bytes. Offset 0 gives a slice of 2097152. If the file is longer than the recording,
        // remaining is negative and the slice clamps to 0.
        val sliceSize = Math.max(0L, Math.min(remaining, 2097152L))
        // Completion is detected by a zero slice, which also covers a file that has grown past the
        // recording size.
        if (remaining == 0L || sliceSize == 0L) {
            // Nothing remaining with nothing written means the recording has no content. It
            // completes without reporting to the device.
            if (offset == 0L) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "[SCAN_PEN] - The recoding = ${getRecording()} 's content is empty!")
                }
                //TODO refine
                finish(callback, false)
                return
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "[SCAN_PEN] - download complete targetFilePath = $targetFilePath, recording = ${getRecording()}"
                )
            }
            // Flushes bytes the transfer counted but onProgress has not yet forwarded, so the
            // callback's total matches before import.
            reportPendingBytes(callback)

            // The import runs on the IO scheduler. The subscribe error handler catches exceptions
            // thrown by createRecordingNote, and the LibraryImportCallback handles its reported
            // results.
            Single.fromCallable {
                EverScanLibrary.instance.createRecordingNote(
                    targetFilePath,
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
                .subscribe({ }, { fail(it.message ?: "save to library failed.", callback) })
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "[SCAN_PEN] - Continue downloading, targetFilePath=$targetFilePath, recording = ${getRecording()}, offset=$offset, sliceSize=$sliceSize, totalSize = ${getRecording().size}"
            )
        }
        // Only sends the request. The slice's progress and result come back later through
        // onProgress and onFinished.
        ScanCommandSender.sendPayload(
            recordingId,
            targetFilePath,
            offset.toInt(),
            sliceSize.toInt(),
            getRecording().size.toInt()
        )
    }

    /**
     * Unlike the parent, a successful slice leads to the next request rather than an import. The
     * targetPath argument is not used; the stored path is.
     */
    override fun onFinished(code: Int, error: String?, targetPath: String) {
        val callback = getCallback()
        val targetFilePath = getTargetFilePath()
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
        continueDownload()
    }

    /**
     * Any error from this point until the callback is stored is reported through the callback
     * argument directly.
     */
    override fun start(callback: SyncCallback) {
        // prepare and check
        val fileName = getRecording().name
        val uuid = getRecording().id
        if (fileName.isNullOrEmpty() || uuid.isNullOrEmpty()) {
            fail("failed to sync audio file as either fileName or uuid is empty", callback)
            return
        }

        val targetFilePath = ScanRecordingUtil.getMaterialFilePath(fileName)
        setTargetFilePath(targetFilePath)
        recordingId = uuid

        val recording = getRecording()
        val recordingName = recording.name
        // Existence is checked by the recording hash and the name ScanRecordingUtil derives from
        // the material path. A recording without a name is treated as not existing.
        val exist = if (!recordingName.isNullOrEmpty()) {
            val materialFilePath = ScanRecordingUtil.getMaterialFilePath(recordingName)
            val name = ScanRecordingUtil.getFileName(File(materialFilePath), File(materialFilePath).extension)
            recording.hash != null && !name.isNullOrEmpty() && recording.hash!!.let {
                materialExists(
                    it,
                    name
                )
            }
        } else {
            false
        }

        if (exist) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - same recording ${getRecording()} exists, quit sync.")
            }
            setUploadRequired(false)
            finish(callback, false)
            return
        }

        // The callback is stored only when a download will actually happen, so listener events
        // before this point are dropped.
        setCallback(callback)

        // Bytes already on disk are reported as progress up front, because continueDownload will
        // not request them again.
        val fileLength = FileUtils2.getFileLength(targetFilePath)
        if (fileLength > 0) {
            callback.reportProgress(fileLength)
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - start continuous download for recording = ${getRecording()}")
        }
        continueDownload()
    }

}
