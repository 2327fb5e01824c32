/*
 * Adapts DownloadManager events into the two-method PronunciationDownloader.DownloadListener2
 * callback. It keeps the local file path from the caller so that, on the completion event, it can
 * hand that path back through onSuccess.
 */
package app.pronunciation.download

import android.net.Uri
import app.download.DownloadListener2
import logging3.Timber as Logger

class TtsDownloadListener(
    private val callback: PronunciationDownloader.DownloadListener2,
    private val path: String
) : DownloadListener2 {
    override fun onDownloadEvent(
        uri: Uri,
        eventType: Int,
        extra: Any?,
        extra2: Long,
        extra3: Array<out Any>?
    ) {
        // 20: 下载完成
        if (eventType == 20) {
            // The path is handed back before logging, so callers receive it even when debug
            // logging is off.
            callback.onSuccess(path)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - down complete uri = $uri")
            }
        } else {
            // Every event type other than 20 is treated as an error.
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - down error")
            }
            callback.onError()
        }
    }
}
