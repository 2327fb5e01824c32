/*
 * Runs after an older-Android save. It marks the dialog progress as complete and broadcasts a
 * media-scanner request for the copied gallery file. It then resets playbackIndex to zero.
 */
package com.obnevio.ralverix.activity

import android.content.Intent
import android.net.Uri
import com.obnevio.ralverix.video.VideoFileHelper
import java.io.File

class MediaScanAfterSaveRunnable(
    private val activity: RalveRixContentBaseActivity,
    private val fileName: String
) : Runnable {
  override fun run() {
    activity.videoDialog?.setProgress(1.0f)
    val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    // Rebuilt from fileName, so it must match the path the file was copied to.
    val fileUrl = "${VideoFileHelper.galleryPath()}/$fileName"
    val uris = Uri.fromFile(File(fileUrl))
    scanIntent.data = uris
    activity.sendBroadcast(scanIntent)
    activity.playbackIndex = 0
  }
}
