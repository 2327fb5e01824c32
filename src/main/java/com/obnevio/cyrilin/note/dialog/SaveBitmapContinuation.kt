/*
 * Renders the share bitmap and saves it as a PNG, returning its Uri inside a Result. Below API 29
 * it writes a file under the app's external files dir, asks the media scanner to index it and
 * returns a FileProvider Uri. From API 29 it inserts a MediaStore entry under Pictures and streams
 * the PNG into it instead.
 */
package com.obnevio.cyrilin.note.dialog

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.evernote.Evernote
import com.evernote.util.FileUtils2
import logging3.Timber
import java.io.File

/**
 * 保存生成的图片
 *
 * @return 包含生成图片对应Uri的Result
 */
internal fun PaperMiniShareDialog.saveBitmapToMediaStore(): Result<Uri?> {
    // Any exception, including one from captureShareBitmap, becomes a logged failed Result; a null
    // MediaStore insert gives a success holding null.
    return runCatching {
        var imageUri: Uri? = null
        val bitmap = captureShareBitmap()
        // The name is everpaper_ plus the current millis plus .png; on API 29 and up only this
        // name is used, as DISPLAY_NAME.
        val file = File(
            Evernote.getAppContext().getExternalFilesDir(null),
            "everpaper_${System.currentTimeMillis()}.png"
        )
        if (Build.VERSION.SDK_INT < 29) {
            FileUtils2.saveBitmapAsPng(
                bitmap,
                file
            )
            MediaScannerConnection.scanFile(
                Evernote.getAppContext(),
                arrayOf(file.absolutePath),
                null,
                null
            )
            // The authority is the package name plus ".provider" and has to match a FileProvider
            // the app declares.
            imageUri = FileProvider.getUriForFile(
                Evernote.getAppContext(),
                "${Evernote.getAppContext().packageName}.provider",
                file
            )
        } else {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            // IS_PENDING 1 keeps the entry hidden from other apps while the PNG is written; it is
            // set back to 0 once the stream is closed.
            values.put(MediaStore.Images.Media.IS_PENDING, 1)
            val contentResolver: ContentResolver = Evernote.getAppContext().getContentResolver()
            val uri: Uri? = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                contentResolver.openOutputStream(uri)?.use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                contentResolver.update(uri, values, null, null)
                imageUri = uri
            }
        }
        imageUri
    }.onFailure {
        Timber.e(it) { "paper 分享生成图片error" }
    }
}
