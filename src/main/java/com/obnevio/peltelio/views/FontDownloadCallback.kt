/*
 * Mirrors one font download onto its MaterialVip item and refreshes only that item's row. onStart
 * sets the downloading flag, which makes the click listener ignore taps on the item. onProgress
 * stores the fraction done. onFileSaved and onFailure clear the flag and leave progress at 1 or 0.
 */
package com.obnevio.peltelio.views

import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.peltelio.note.PelteLioFragment
import app.net.callback.FileResponseHandler as DownloadCallback
import logging3.Timber as Logger
import java.io.File
import java.util.Objects

class FontDownloadCallback(
        private val materialVip: MaterialVip<CloudFont>,
        private val fragment: CloudFontClassifyFragment,
        private val position: Int,
        url: String
) : DownloadCallback(url) {

    override fun onFileSaved(file: File?) {
        materialVip.isDownloading = false
        materialVip.downloadProgress = 1f
        fragment.adapter?.notifyItemChanged(position)
    }

    override fun onProgress(
            current: Long,
            total: Long,
            result: ByteArray?,
            id: Int
    ) {
        // Progress is a fraction of the total, e.g. 512 of 2048 bytes gives 0.25. A total of 0
        // gives NaN or Infinity through float division rather than throwing.
        materialVip.downloadProgress = current.toFloat() / total
        fragment.adapter?.notifyItemChanged(position)
    }

    override fun onStart() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                    "CloudFontClassifyFragment_start download cloud font")
        }
        materialVip.isDownloading = true
        // The current note tag is only read; the fragment must not be null
        PelteLioFragment.getNoteTag()
        Objects.requireNonNull(fragment)
    }

    /**
     * Besides the toast, the item is reset to not downloading with progress 0, so its row no
     * longer shows a partial download.
     */
    override fun onFailure(statusCode: Int, msg: String?) {
        ToastUtils.show(R.string.download_font_fail)
        materialVip.isDownloading = false
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null,
                    "CloudFontClassifyFragment_download cloud font error,statusCode:$statusCode msg:$msg")
        }
        materialVip.downloadProgress = 0f
        fragment.adapter?.notifyItemChanged(position)
    }
}
