/*
 * Handles confirmation of the dialog for an audio material by converting its recording to an MP3
 * under the account's Material folder, then uploading the result. The conversion runs on an IO
 * thread, after which the main thread repoints the material at the MP3 and refreshes its mime
 * type, hash, size and extension. A RalveRixSubscriber task then runs, and only once it emits does
 * MaterialLibraryManager upload the material with a SyncResultListener attached.
 * DialogEvent(false) is posted as the work starts, and DialogEvent(true) is posted on the error
 * paths or by the listener when the upload finishes.
 */
package com.obnevio.everscan.audiolist

import android.content.DialogInterface
import com.evernote.asynctask.createObservable
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.MaterialLibraryManager
import com.obnevio.library.bean.Material
import com.obnevio.library.http.DialogEvent
import encoder.Mp3Encoder
import app.library.ui.MaterialFiles
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class ConfirmClickListener(val holder: AudioListAdapter.ChildHolder, val material: Material) :
    DialogInterface.OnClickListener {
    /**
     * 将录音转为 mp3，更新素材后上传
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Posted before any work starts; it is matched by the DialogEvent(true) posts in the error
        // handlers below and in SyncResultListener.
        com.obnevio.rxbus.RxBus.getDefault().post(DialogEvent(false))
        // Written inside the IO-thread block and read in the main-thread onNext handler; it is
        // assigned before onNext is emitted, which is what lets the later !! hold.
        var outPutFilePath: String? = null
        Observable.create<Boolean> { emitter ->
            val suffixName = ".mp3"
            val recordingFile = material.name + suffixName
            // If looking up or creating the folder throws, the parent stays an empty string and
            // only the file name is passed to File.
            var userDir = ""
            try {
                userDir =
                    AccountUtils.file().rootDir() + "/Material/"
                val userStorageFile = File(userDir)
                if (!userStorageFile.isDirectory) {
                    userStorageFile.mkdirs()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                userDir = ""
            }
            // For a material named rec1 this yields <rootDir>/Material/rec1.mp3.
            val recordingFilePath = File(userDir, recordingFile).path
            outPutFilePath = recordingFilePath
            val pathInfo = material.getPathInfo()
            if (pathInfo != null) {
                val path = pathInfo.path
                if (path != null) {
                    // Encoding runs synchronously on the IO thread; when the material has no path
                    // info or path, nothing is encoded but true is still emitted.
                    Mp3Encoder.encode(path, recordingFilePath)
                }
            }
            emitter.onNext(true)
            emitter.onComplete()
        }
            .doOnError {
                // On failure this logs and then closes the dialog; the empty error handler passed
                // to subscribe consumes the error afterwards, so it is not reported as
                // undelivered.
                if (logging3.Timber.isLoggable(3, null)) {
                    logging3.Timber.log(
                        3, null, null,
                        "[SCAN_PEN] - AudioListAdapter syncWavToMp3 doOnError =  $it "
                    )
                }
                com.obnevio.rxbus.RxBus.getDefault().post(DialogEvent(true))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (logging3.Timber.isLoggable(3, null)) {
                    logging3.Timber.log(
                        3, null, null,
                        "[SCAN_PEN] - AudioListAdapter syncWavToMp3 complete material = $material "
                    )
                }
                // Runs while the material still carries its previous path info, before setPathInfo
                // repoints it at the MP3; generateHashAndSize comes after that update so the hash
                // and size describe the new file.
                MaterialFiles.deleteLocalFile(material)
                material.setPathInfo(outPutFilePath)
                material.mime = "audio/mpeg"
                MaterialFiles.generateHashAndSize(material)
                // For the path built above, substringAfterLast yields "mp3".
                material.extension = outPutFilePath!!.substringAfterLast(".")
                if (logging3.Timber.isLoggable(3, null)) {
                    logging3.Timber.log(
                        3, null, null,
                        "[SCAN_PEN] - AudioListAdapter wavToMp3Encoder update material = $material "
                    )
                }
                // The upload starts only after the RalveRixSubscriber task emits.
                createObservable(RalveRixSubscriber(material, 1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (logging3.Timber.isLoggable(3, null)) {
                            logging3.Timber.log(
                                3, null, null,
                                "[SCAN_PEN] - AudioListAdapter syncWavToMp3 uploadMaterial "
                            )
                        }
                        // Both boolean flags are passed as false; SyncResultListener updates the
                        // row and closes the dialog once the upload reports back.
                        MaterialLibraryManager.getInstance().uploadFullData(material,
                            false,
                            false,
                            SyncResultListener(
                                material,
                                holder
                            )
                        )
                    }, {
                        com.obnevio.rxbus.RxBus.getDefault().post(DialogEvent(true))
                    })
            }, { })

        // Tracked at the moment of the click, because the chain above is asynchronous and may
        // still fail later.
        Tracker.trackEvent("EverSCAN", "audio_list_pro", "large", "confirm")
    }
}
