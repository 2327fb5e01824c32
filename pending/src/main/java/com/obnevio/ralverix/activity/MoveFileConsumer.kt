package com.obnevio.ralverix.activity

import android.os.Build
import com.obnevio.ralverix.activity.RalveRixContentBaseActivity.DotsLoadedConsumer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import io.reactivex.functions.Consumer

/**
 * Moves an exported file into the gallery. On Android Q and later the activity saves it itself;
 * on older versions the file is copied to [newPath] and the original is deleted.
 */
internal class MoveFileConsumer(
    val owner: DotsLoadedConsumer,
    val oldPath: String,
    val fileName: String,
    val newPath: String,
) : Consumer<Any> {
    override fun accept(t: Any) {
        // On Android Q and later the activity saves the file itself, so no copy or delete happens
        // here and the result runnable gets kind 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            owner.activity.saveVideoToGallery(oldPath, fileName)
            owner.activity.runOnUiThread(MoveFileResultRunnable(0, this))
            return
        }

        val inputStream = FileInputStream(oldPath)
        try {
            if (File(oldPath).exists()) {
                FileOutputStream(newPath).use { fs ->
                    // Copies in 4096-byte chunks. read returns -1 at end of stream, and only the
                    // byteRead bytes of each chunk are written.
                    val buffer = ByteArray(4096)
                    var byteRead = inputStream.read(buffer)
                    while (byteRead != -1) {
                        fs.write(buffer, 0, byteRead)
                        byteRead = inputStream.read(buffer)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            File(newPath).delete()
            return
        } finally {
            inputStream.close()
        }

        // This runs only when the copy finished, so the original is deleted once it is copied.
        File(oldPath).delete()
        // Kind 1 makes the result runnable also request a media scan.
        owner.activity.runOnUiThread(MoveFileResultRunnable(1, this))
    }
}
