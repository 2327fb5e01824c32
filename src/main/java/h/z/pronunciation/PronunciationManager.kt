/*
 * Fetches a pronunciation MP3 for a prefix and title from a remote path into a local file built by
 * VocabularyFiles, and reports the result through PronunciationCallback. The same two strings pick
 * both the remote folder and file name and the local path, so callers get back exactly the path
 * that was written. A companion holds one shared instance that other code installs with
 * setInstance and reads with getInstance.
 */
package h.z.pronunciation

import android.content.Context
import android.net.Uri
import app.download.DownloadListener2 as ElementViewAdder
import app.download.DownloadManager as ServiceCall
import com.obnevio.library.materials.VocabularyFiles
import logging3.Timber as Logger

class PronunciationManager(context: Context) {

    private val downloader: ServiceCall = ServiceCall(null, 3, PronunciationManager::class.java.simpleName)

    /**
     * Each download event calls exactly one of these two methods.
     */
    interface PronunciationCallback {
        fun onSuccess(path: String)
        fun onError()
    }

    fun downloadFile(prefix: String, title: String, callBack: PronunciationCallback) {
        val path = VocabularyFiles.buildAudioPath(prefix, title)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - ".plus(" tts downloadTTSFile path = $path"))
        }
        downloader.download(Uri.parse("https://cdn.audio.example/app/PronunciationResources/$prefix/$title.mp3"),
                path,
                object : ElementViewAdder {
                    // Status 20 means the download finished.
                    override fun onDownloadEvent(uri: Uri?, error: Int, data: Any?, size: Long, headers: Array<out Any>?) {
                        // Any event status other than 20 is passed to onError.
                        if (error == 20) {
                            callBack.onSuccess(path)
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "[SCAN_PEN] - ".plus("down complete uri = $uri").toString())
                            }
                        } else {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "[SCAN_PEN] - down error")
                            }
                            callBack.onError()
                        }
                    }
                }, null, null)
    }

    companion object {
        /**
         * Stays null until setInstance is called; getInstance never creates an instance.
         */
        private var instance: PronunciationManager? = null
        @JvmStatic
        fun getInstance() = instance
        @JvmStatic
        fun setInstance(pronunciationManager: PronunciationManager?) {
            instance = pronunciationManager
        }
    }
}
