package com.obnevio.ralverix.video

import android.os.Environment
import com.evernote.Evernote
import java.io.File

/**
 * Where the pen playback videos go. A video is recorded into [externalPath] (or encoded into
 * [privateDir]); before Android Q it is then copied into the gallery's [galleryPath] and scanned,
 * from Q on it is written through MediaStore.
 */
object VideoFileHelper {

    /** The app's own external movies folder. */
    fun externalPath(): String {
        val context = Evernote.getAppContext()
        return dir(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: File(context.filesDir, Environment.DIRECTORY_MOVIES))
    }

    /** The gallery's camera folder on shared storage. */
    fun galleryPath(): String = dir(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"))

    /** A folder only the app sees, for encoding. */
    fun privateDir(): String = dir(File(Evernote.getAppContext().filesDir, "ralverix_video"))

    /** The shared movies folder. */
    fun publicDir(): String = dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES))

    /** Copies [src] over [dst]. */
    fun copyFile(src: String, dst: String) {
        File(src).copyTo(File(dst), overwrite = true)
    }

    private fun dir(folder: File): String {
        folder.mkdirs()
        return folder.absolutePath
    }
}
