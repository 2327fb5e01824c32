/*
 * Turns a content or file URI into a filesystem path. resolveName is the entry point: it returns
 * an empty string when resolveFilePath yields null or throws, and logs the exception as a warning.
 * resolveFilePath first separates document URIs from plain ones, then branches on provider
 * authority or scheme, with several branches using queryDataColumn. For download documents with
 * neither a raw path nor a DATA value, the content is copied into a Material folder under the
 * app's external files directory, and the path of that copy is returned.
 */
package com.evernote.android.media.processor

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import logging3.Timber as Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Helper to resolve content:// and file:// URIs to a file path, either from a data column or, for
 * downloads without one, by copying the content into the app's files directory.
 */
internal class ContentUriResolver(private val context: Context) : UriNameResolver {

    /**
     * Returns the DATA value of the first row, or null when the query gives no cursor or no rows;
     * use closes the cursor on every return. getColumnIndexOrThrow throws if the column is
     * missing, which resolveName turns into an empty result.
     */
    private fun queryDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null).use { cursor ->

            return when {
                cursor != null && cursor.moveToFirst() -> cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                else -> null
            }
        }
    }

    @Throws(FileNotFoundException::class)
    private fun resolveFilePath(uri: Uri): String? {
        if (DocumentsContract.isDocumentUri(context, uri)) { // 文件路径或者是Uri
            if ("com.android.externalstorage.documents" == uri.authority) { // ExternalStorageProvider  外存uri，外部存储
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()

                // For example, docId "primary:DCIM/a.jpg" splits into ["primary", "DCIM/a.jpg"]
                // and yields the external storage root plus "/DCIM/a.jpg"; any other volume falls
                // through to null.
                if (split.size >= 2 && "primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                }
            } else if ("com.android.providers.downloads.documents" == uri.authority) { // downloads，下载uri
                val docId = DocumentsContract.getDocumentId(uri)
                // A docId such as "raw:/storage/emulated/0/Download/a.pdf" already carries the
                // path, which is returned with the prefix removed.
                if (docId.startsWith("raw:")) {
                    return docId.replaceFirst("raw:".toRegex(), "")
                }
                var newUri = uri
                // Below Android O the docId is parsed as a number and appended to the public
                // downloads URI; a non-numeric docId makes toLong throw, so resolveName returns an
                // empty string.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    newUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), docId.toLong())
                }

                val path = queryDataColumn(context, newUri, null, null)
                if (!TextUtils.isEmpty(path)) {
                    return path
                }

                // The display name becomes the copy's file name; if the cursor has no row or the
                // name is empty, no copy is made and the method returns null.
                var name = ""
                context.contentResolver.query(newUri, null, null, null, null, null).use { cursor ->
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                }

                // No data column: copy the content into the "Material" folder of the app's files directory
                if (!TextUtils.isEmpty(name)) {
                    val pfd = context.contentResolver.openFileDescriptor(newUri, "r")
                    val fd = pfd?.fileDescriptor
                    val sb = StringBuilder()
                    // Falls back to an Android/data path built by hand under external storage when
                    // getExternalFilesDir returns null.
                    var file = context.getExternalFilesDir(null)
                    if (file == null) {
                        file = File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + context.packageName + "/files")
                    }
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    try {
                        // A failure to create the .nomedia marker is only printed and does not
                        // stop the copy.
                        val nomedia = File(file.path, ".nomedia")
                        if (!nomedia.exists()) {
                            nomedia.createNewFile()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                    val heAndroidExternal = sb.append(file.path).append("/Material/").toString()
                    val externalFile = File(heAndroidExternal)
                    if (!externalFile.isDirectory) {
                        externalFile.mkdirs()
                    }
                    // File(name).name keeps only the last path segment of the display name; the
                    // canonical-parent check then returns null, after closing the descriptor,
                    // whenever the target would not sit directly in the Material folder.
                    val targetFile = File(externalFile, File(name).name)
                    if (targetFile.canonicalFile.parentFile != externalFile.canonicalFile) {
                        pfd?.close()
                        return null
                    }
                    var out: FileOutputStream? = null
                    val src = FileInputStream(fd)
                    try {
                        if (!targetFile.exists()) {
                            targetFile.createNewFile()
                        }
                        // Opened without append, so an existing file with the same name is
                        // overwritten.
                        out = FileOutputStream(targetFile, false)
                        val buffer = ByteArray(8192)
                        var rc: Int
                        // Copies in 8192-byte chunks until read returns a negative count; an
                        // IOException returns null, and the finally block still syncs and closes
                        // the output and closes the input.
                        while (true) {
                            rc = src.read(buffer)
                            if (rc < 0) break
                            if (rc > 0) {
                                out.write(buffer, 0, rc)
                            }
                        }
                        out.flush()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return null
                    } finally {
                        try {
                            out?.fd?.sync()
                            out?.close()
                        } catch (e: IOException) {
                        }

                        try {
                            src.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                    return targetFile.path
                }
            } else if ("com.android.providers.media.documents" == uri.authority) { // MediaProvider 图片、音频、视频uri

                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The docId prefix picks the MediaStore collection, so "image:42" queries the
                // images table with _id=42; any other prefix returns null.
                val contentUri = when (split[0]) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> return null
                }

                val selection = "_id=?"
                val args = arrayOf(split[1])
                return queryDataColumn(context, contentUri, selection, args)
            }
        } else {
            if ("content".equals(uri.scheme, ignoreCase = true)) { // MediaStore和其它。
                when (uri.authority) {
                    "com.google.android.apps.photos.content" -> {
                        // For this authority the last path segment itself is returned as the
                        // result.
                        return uri.lastPathSegment
                    }
                    "com.tencent.mtt.fileprovider" -> { // 腾讯文件管理器fileprovider
                        val path = uri.path
                        val file = File(Environment.getExternalStorageDirectory(), path?.substring(10, path.length))
                        return if (file.exists()) "$file" else null
                    }
                    else -> {
                        // Query the data column
                        return queryDataColumn(context, uri, null, null)
                    }
                }
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {// File
                // A file URI needs no lookup, because its path is the file path.
                return uri.path
            }
        }
        return null
    }

    override fun resolveName(uri: Uri?): String {
        return try {
            uri?.let { resolveFilePath(it) } ?: ""
        } catch (ex: Exception) {
            Logger.log(Log.WARN, null, ex, null)
            ""
        }
    }
}
