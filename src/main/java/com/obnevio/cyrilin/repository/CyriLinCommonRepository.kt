/*
 * Downloads a firmware file named by a URL key into the app's files directory and gives the result
 * back to a suspending caller. The download callback turns its single outcome into a coroutine
 * resume. A saved file resumes with (file, null), and a failure resumes with (null, message).
 * Progress goes to the optional listener as a percentage on an IO coroutine. When the network is
 * unreachable, the same failure path runs and no request is made.
 */
package com.obnevio.cyrilin.repository

import android.util.Log
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.tencent.tpns.baseapi.base.util.Md5
import com.obnevio.R
import app.net.callback.FileResponseHandler as FileDownloadCallback
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import interceptor.AppEventBusHolder
import app.ble.request.FileTransferListener
import app.ble.request.FileUpgradeState

class CyriLinCommonRepository {

  suspend fun downloadMarkerFirmware(
    fileKey: String,
    listener: FileTransferListener?
  ): Pair<File?, String?> {
    return suspendCoroutine { cont ->
      val path = Evernote.getAppContext().filesDir.path
      val fileDir = File(path)
      if (!fileDir.exists() || !fileDir.isDirectory) {
        fileDir.mkdir()
      }
      // The local file name is the MD5 of the key, so a given key always maps to the same path
      // inside filesDir.
      val md5 = Md5.md5(fileKey)
      val filePath = "$path${File.separator}$md5"
      var downloadListener = object : FileDownloadCallback(filePath) {
        override fun onFileSaved(file: File) {
          cont.resume(Pair(file, null))
        }

        override fun onProgress(downloadLength: Long, totalLength: Long, buf: ByteArray?, len: Int) {
          GlobalScope.launch(Dispatchers.IO) {
            if (listener != null) {
              // Integer percentage taken before the conversion to Int, e.g. 512 of 2048 bytes
              // gives 51200 / 2048 = 25.
              var percent = (downloadLength * 100 / totalLength).toInt()
              listener.onStateChanged(percent, FileUpgradeState.Downloading)
            }
          }
        }

        override fun onStart() {}

        override fun onFailure(code: Int, message: String?) {
          var text = "downloadCyriLinFirmware onFailure: $code, $message"
          if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 " + text)
          }
          // Ends the suspension with a null file and the failure message, so callers must check
          // the first element before using the file.
          cont.resume(Pair(null, message))
        }
      }
      // When offline, the failure callback is called directly with code 404 and a generic
      // communications error string, so the caller gets the same result shape as for a failed
      // download.
      if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
        downloadListener.onFailure(
          404,
          Evernote.getInstance()
            .getString(R.string.generic_communications_error)
        )
      } else {
        val call = AppEventBusHolder.getInstance().newRequest()
        call.url(fileKey)
        call.execute(downloadListener)
      }
    }
  }
}
