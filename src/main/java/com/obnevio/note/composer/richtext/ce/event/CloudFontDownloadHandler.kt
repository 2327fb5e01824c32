/*
 * Tracks one cloud font download on its MaterialVip record and reports the outcome to the caller.
 * onStart marks the record as downloading, and onProgress stores a fraction of the bytes received.
 * The download then ends in one of two ways: onFileSaved turns the saved file into a Font, or
 * onFailure resets progress. Both ending paths call onFontLoaded exactly once, with null when no
 * font results, and clear isDownloading. Every callback ends by calling notifyFontUpdated, so
 * listeners see each state change.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.Font
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import app.net.callback.FileResponseHandler as DownloadCallback
import logging3.Timber as Logger
import java.io.File

internal class CloudFontDownloadHandler(private val materialVip: MaterialVip<CloudFont>
                                        , private val onFontLoaded: (Font?) -> Unit
                                        , private val fontManager: GetCloudFontsInfoHandler
                                        , private val context: EventHandlerContext, url: String)
    : DownloadCallback(url) {

    override fun onFileSaved(file: File) {
        materialVip.downloadProgress = 1f
        if (file.exists()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "GetCloudFontsInfoHandler_send download font info to ce")
            }
            // toFont receives the record and the saved path, and whatever it returns, null
            // included, is passed on.
            onFontLoaded(fontManager.toFont(materialVip, file.path))
        } else {
            // A saved callback with no file on disk still reports null, so a caller waiting on
            // onFontLoaded is not left hanging.
            onFontLoaded(null)
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "GetCloudFontsInfoHandler_not find cloud font file!")
            }
        }
        // isDownloading is cleared only after onFontLoaded runs, and the following notify reports
        // the finished state.
        materialVip.isDownloading = false
        fontManager.notifyFontUpdated(materialVip, context)
    }

    override fun onProgress(downloadBytes: Long, totalBytes: Long, bytes: ByteArray, length: Int) {
        // The fraction is float division; for example, 512 of 2048 bytes gives 0.25. If totalBytes
        // is 0, the result is Infinity, or NaN when downloadBytes is also 0.
        materialVip.downloadProgress = downloadBytes.toFloat() / totalBytes
        fontManager.notifyFontUpdated(materialVip, context)
    }

    override fun onStart() {
        materialVip.isDownloading = true
        fontManager.notifyFontUpdated(materialVip, context)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "GetCloudFontsInfoHandler_start download cloud font")
        }
    }

    override fun onFailure(statusCode: Int, msg: String) {
        // Progress goes back to 0 so the record no longer shows a partial download.
        materialVip.downloadProgress = 0f
        materialVip.isDownloading = false
        onFontLoaded(null)
        fontManager.notifyFontUpdated(materialVip, context)
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "GetCloudFontsInfoHandler_download cloud font error,statusCode:$statusCode msg:$msg")
        }
    }

}
