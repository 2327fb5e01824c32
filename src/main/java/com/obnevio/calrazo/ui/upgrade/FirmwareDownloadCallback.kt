/*
 * Drives the firmware download UI from file-download callbacks. onStart records the time and opens
 * a progress dialog, and onProgress updates it. A saved file is unzipped into the fragment's file
 * directory and prepared before the dialog closes, and onFailure hands off to the fragment. The
 * fragment's downloadStartTime is shared state: set at start, read on save, and reset to 0 after
 * success or failure.
 */
package com.obnevio.calrazo.ui.upgrade

import app.net.callback.FileResponseHandler
import app.print.ZipUtils
import com.obnevio.calrazo.bean.EverRecUpGradeConfigBean
import logging3.Timber as Logger
import java.io.File

class FirmwareDownloadCallback internal constructor(
    private val upgradeFragment: CalraZoUpgradeCenterFragment,
    bean: EverRecUpGradeConfigBean,
    filePath: String
) : FileResponseHandler(filePath) {

    override fun onStart() {
        val logger = Logger
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[EVER_PIN] - start download firmware")
        }
        upgradeFragment.downloadStartTime = System.currentTimeMillis()
        upgradeFragment.showDownloadDialog()
    }

    override fun onFileSaved(file: File) {
        val logger = Logger
        if (logger.isLoggable(5, null)) {
            logger.log(5, null, null, "[EVER_PIN] -  download firmware finish")
        }
        with(upgradeFragment) {
            // A download that finishes in under 2000 ms since onStart waits another 1200 ms, so
            // the dialog stays visible. For example, a file saved 500 ms after start is handled
            // about 1700 ms after start, while one saved at 3000 ms is handled at once.
            if (System.currentTimeMillis() - downloadStartTime < 2000) {
                upgradeFragment.handler.postDelayed({
                    ZipUtils.unzip(file, fileDirectory())
                    upgradeFragment.prepareFirmwareFiles(fileDirectory())
                    upgradeFragment.dismissDownloadDialog()
                }, 1200)
            } else {
                ZipUtils.unzip(file, fileDirectory())
                upgradeFragment.prepareFirmwareFiles(fileDirectory())
                upgradeFragment.dismissDownloadDialog()
            }
            // Cleared before the delayed block runs, which is harmless because that block does not
            // read it.
            downloadStartTime = 0
        }
    }

    override fun onProgress(downloadLenght: Long, totalLength: Long, buffer: ByteArray?, len: Int) {
        val logger = Logger
        if (logger.isLoggable(4, null)) {
            logger.log(
                4, null, null,
                "[EVER_PIN] -  download firmware progress downloadLenght:$downloadLenght totalLength:$totalLength"
            )
        }
        upgradeFragment.updateDownloadProgress(downloadLenght, totalLength)
    }

    override fun onFailure(errorCode: Int, msg: String?) {
        val logger = Logger
        if (logger.isLoggable(6, null)) {
            logger.log(6, null, null, "[EVER_PIN] - download firmware error:$msg")
        }
        upgradeFragment.onDownloadFailed()
        upgradeFragment.downloadStartTime = 0
    }

}
