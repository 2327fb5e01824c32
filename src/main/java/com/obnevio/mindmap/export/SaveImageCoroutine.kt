/*
 * Any failure, from finding the directory to starting the scan, comes back as Either.Left instead
 * of being thrown, so callers branch on the result.
 */
package com.obnevio.mindmap.export

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import com.evernote.Evernote
import either.Either
import java.io.File
import com.obnevio.mindmap.export.MindMapUtils.sanitizeFileName
import com.obnevio.mindmap.export.MindMapUtils.uniqueFile

// Writes the PNG into the public Pictures folder and asks the media scanner to index it.
internal fun saveImageCoroutine(name: String, imageData: ByteArray): Either<Throwable, Unit> {
    return try {
        val context: Context = Evernote.getAppContext()
        val directory: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // The extension is added before sanitizing, so it is cleaned together with the name.
        val imagePath = sanitizeFileName("$name.png")
        val file: File = File("${directory.absolutePath}/$imagePath").uniqueFile()
        file.createNewFile()
        file.writeBytes(imageData)
        // The scan runs asynchronously, so Right(Unit) means the bytes were written, not that
        // indexing has finished.
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, MediaScanNotifier(context))
        Either.Right(Unit)
    } catch (e: Throwable) {
        Either.Left(e)
    }
}
