package com.obnevio.ralverix.activity

import android.content.Intent
import android.net.Uri
import com.obnevio.ralverix.dialog.ExportPaths
import java.io.File

/**
 * Finishes a gallery export on the UI thread. [kind] 0 follows a save on Android Q and later,
 * 1 follows a file copy and also asks the media scanner to index the new file.
 */
class MoveFileResultRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : Runnable {
    override fun run() {
        if (kind != 0) {
            // Only kinds 0 and 1 are handled; any other value throws.
            if (kind != 1) {
                throw NullPointerException()
            }
            val consumer = target as MoveFileConsumer
            val activity = consumer.owner.activity
            activity.progressDialog?.setProgress(1F)
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            // The scanned path is built from ExportPaths.galleryPath and fileName, not from the
            // consumer's newPath.
            val filePath = ExportPaths.galleryPath + "/" + consumer.fileName
            val fileUri = Uri.fromFile(File(filePath))
            intent.data = fileUri
            activity.sendBroadcast(intent)
            // Both kinds end by setting progress to 1F and the dot cursor to 0.
            activity.setDotCursor(0)
            return
        }
        val activity = (target as MoveFileConsumer).owner.activity
        activity.progressDialog?.setProgress(1F)
        activity.setDotCursor(0)
    }
}
