/*
 * Turns a content or file Uri into a local file path, and copies the content into the app's
 * Material folder when no path can be read. getFilePath first tries resolveDocumentPath, which
 * maps the Uri by authority or scheme, mostly through queryDataColumn. A null or blank result from
 * that step leads to copyToMaterialFile. Any exception along the way makes getFilePath return
 * null.
 */
package com.obnevio.library

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import com.evernote.Evernote
import logging3.Timber as AppLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object MaterialFileResolver {

    private val appContext = Evernote.getAppContext()

    /**
     * Copies the Uri's bytes to a file named after its display name and returns that file's path.
     * It returns null when no name is found, the name leaves the folder, or a write fails.
     */
    private fun copyToMaterialFile(fileUri: Uri): String? {
        val contentResolver = appContext.contentResolver

        // 拿取文件名
        val cursor = contentResolver.query(fileUri, null, null, null, null, null)
        // A null cursor gives a null name and an empty cursor gives "", and the next check ends
        // the copy in both cases.
        val name = cursor?.use { c ->
            if (c.moveToFirst()) c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) else ""
        }
        if (TextUtils.isEmpty(name)) return null

        // 根据 Uri 获取文件输入流
        val parcelFileDescriptor = contentResolver.openFileDescriptor(fileUri, "r")
        val fileDescriptor = parcelFileDescriptor?.fileDescriptor

        // 用户拷贝文件目录
        val externalFilesDir = appContext.getExternalFilesDir(null)
            ?: File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + appContext.packageName + "/files")
        if (!externalFilesDir.exists()) externalFilesDir.mkdirs()
        try {
            // The .nomedia marker keeps media scanners out of the folder; if creating it fails,
            // the error is only printed and the copy continues.
            val nomedia = File(externalFilesDir.path, ".nomedia")
            if (!nomedia.exists()) nomedia.createNewFile()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        val libraryExternalFilesDir = StringBuilder(externalFilesDir.path)
        libraryExternalFilesDir.append("/Material/")
        val dirPath = libraryExternalFilesDir.toString()

        // 要拷贝到的文件
        val dir = File(dirPath)
        if (!dir.isDirectory) dir.mkdirs()
        val file = File(dir, File(name).name)
        // File(name).name keeps only the last segment, so "a/b.pdf" becomes "b.pdf". A name such
        // as ".." still resolves outside the folder, fails this parent check and returns null.
        if (file.canonicalFile.parentFile != dir.canonicalFile) return null

        // 文件读写
        val fileInputStream = FileInputStream(fileDescriptor)
        var fos: FileOutputStream? = null
        try {
            if (!file.exists()) file.createNewFile()
            // With append=false the file is truncated, so a second copy with the same display name
            // replaces the first.
            fos = FileOutputStream(file, false)
            val buf = ByteArray(8192)
            var len: Int
            while (fileInputStream.read(buf).also { len = it } >= 0) {
                if (len > 0) fos.write(buf, 0, len)
            }
            fos.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            // sync pushes the written bytes to storage before closing, and errors from either call
            // are ignored.
            fos?.let {
                try {
                    it.fd.sync()
                    it.close()
                } catch (ignore: IOException) {
                }
            }
            try {
                fileInputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file.path
    }

    /**
     * Returns the DATA value of the first matching row, or null for a null or empty cursor.
     * Returning from inside use still closes the cursor, and a missing column throws.
     */
    private fun queryDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)
            ?.use { cursor ->
                cursor.moveToFirst().takeIf { it }?.let {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                }
            }
        return null
    }

    /**
     * Document Uris are mapped by authority and other Uris by scheme; each unmatched case yields
     * null, so the caller copies instead.
     */
    private fun resolveDocumentPath(uri: Uri): String? {
        return if (DocumentsContract.isDocumentUri(appContext, uri)) {
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    // An id like "primary:Download/a.pdf" becomes the external storage root plus
                    // "/Download/a.pdf"; ids on other volumes fall through to null.
                    DocumentsContract.getDocumentId(uri).split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                        .let {
                            if (it.size >= 2 && "primary".equals(it[0], ignoreCase = true)) {
                                return Environment.getExternalStorageDirectory().absolutePath + "/" + it[1]
                            }
                        }
                }
                "com.android.providers.downloads.documents" -> {
                    DocumentsContract.getDocumentId(uri).let {
                        // A "raw:" id already holds the path, so "raw:/sdcard/x.pdf" gives
                        // "/sdcard/x.pdf".
                        if (it.startsWith("raw:")) return it.replaceFirst("raw:".toRegex(), "")
                        val contentUri = when {
                            // Below API 26 the id is parsed as a number and appended to the public
                            // downloads Uri. A non-numeric id throws there, and getFilePath then
                            // returns null without copying.
                            Build.VERSION.SDK_INT < 26 -> ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), it.toLong()
                            )
                            else -> uri
                        }
                        val path = queryDataColumn(appContext, contentUri, null, null)
                        if (!TextUtils.isEmpty(path)) return path
                        return copyToMaterialFile(contentUri)
                    }
                }
                "com.android.providers.media.documents" -> {
                    // An id like "image:42" queries the image table with _id=42; any type other
                    // than image, video or audio returns null.
                    DocumentsContract.getDocumentId(uri).split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                        .let {
                            return queryDataColumn(
                                appContext, when (it[0]) {
                                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                    else -> return null
                                }, "_id=?", arrayOf(it[1])
                            )
                        }
                }
            }
            null
        } else {
            if ("content".equals(uri.scheme, ignoreCase = true)) {
                when (uri.authority) {
                    "com.google.android.apps.photos.content" -> return uri.lastPathSegment
                    "com.tencent.mtt.fileprovider" -> return File(
                        Environment.getExternalStorageDirectory(),
                        uri.path?.substring(10, uri.path?.length ?: 0)
                    ).takeIf { f -> f.exists() }?.toString()
                    "com.huawei.hidisk.fileprovider" -> return copyToMaterialFile(uri)
                    else -> return queryDataColumn(appContext, uri, null, null)
                }
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
            null
        }
    }

    @JvmStatic
    fun getFilePath(uri: Uri) = try {
        // A null or blank resolved path falls back to copying the content; an exception from
        // either step is logged and gives null.
        resolveDocumentPath(uri).takeIf { path -> !path.isNullOrBlank() } ?: copyToMaterialFile(uri)
    } catch (t: Exception) {
        AppLogger.log(5, null, t, null)
        null
    }
}
