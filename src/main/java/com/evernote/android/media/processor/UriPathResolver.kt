/*
 * Turns a document, content or file Uri into a filesystem path string, or null when none is found.
 * resolve wraps resolvePath, logging any Exception and returning null in its place. resolvePath
 * branches on document authority or Uri scheme; most branches read the provider's data column
 * through queryDataColumn. A downloads document without a usable data column is copied into an
 * app-owned Material folder, and the copy's path is returned. isInsideDirectory keeps a path built
 * from Uri text inside the external storage root.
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
import logging3.Timber as Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class UriPathResolver(private val appContext: Context) : UriResolver {
    override fun resolve(uri: Uri): String? {
        var path: String? = null
        try {
            path = resolvePath(uri)
        } catch (ex: Exception) {
            Logger.log(5, null, ex, null)
        }
        return path
    }

    /**
     * Each matching branch returns directly; a document Uri with any other authority, or an
     * external storage id not on the primary volume, falls through to the final null.
     */
    @Throws(FileNotFoundException::class)
    private fun resolvePath(uri: Uri): String? {
        if (DocumentsContract.isDocumentUri(appContext, uri)) {
            if ("com.android.externalstorage.documents" == uri.authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                // For example, "primary:DCIM/a.jpg" splits to "primary" and "DCIM/a.jpg", giving
                // the external storage root plus "/DCIM/a.jpg".
                val split = docId.split(":").dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                if (split.size >= 2 && "primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                }
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                var ret: String? = null
                val id = DocumentsContract.getDocumentId(uri)
                // A raw id carries the path itself: "raw:/storage/x.pdf" becomes "/storage/x.pdf",
                // and the startsWith check means only the leading prefix is removed.
                if (id.startsWith("raw:")) {
                    val regex = "raw:".toRegex()
                    return id.replaceFirst(regex, "")
                }

                var newUri = uri
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    val contentUriPrefixesToTry = arrayOf<Uri>(Uri.parse("content://downloads/public_downloads"))

                    for (contentUriPrefix in contentUriPrefixesToTry) {
                        newUri = ContentUris.withAppendedId(contentUriPrefix, java.lang.Long.valueOf(id)!!)
                    }
                }

                // A non-empty data column wins; otherwise the content is copied to a local file.
                val dataPath = queryDataColumn(appContext, newUri, null, null)
                if (!TextUtils.isEmpty(dataPath)) {
                    return dataPath
                }
                var fileName = ""
                // The display name comes from the first row; with no row, fileName stays empty and
                // the method returns null without copying.
                appContext.contentResolver.query(newUri, null, null, null, null, null)?.use { returnCursor ->
                    if (returnCursor.moveToFirst()) {
                        var nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        fileName = returnCursor.getString(nameIndex)
                    }
                }
                if (!TextUtils.isEmpty(fileName)) {
                    val parcelFileDescriptor = appContext.contentResolver.openFileDescriptor(newUri, "r")

                    val fd = parcelFileDescriptor?.fileDescriptor


                    // When getExternalFilesDir returns null, the conventional per-app files path
                    // under external storage is built by hand.
                    val dir: File = appContext.getExternalFilesDir(null)?:{
                        File("${Environment.getExternalStorageDirectory().absolutePath}/Android/data/${appContext.packageName}/files")
                    }.invoke()

                    if (!dir.exists()) {
                        dir.mkdirs()
                    }


                    // The .nomedia marker keeps media scanners from indexing the copies; failing
                    // to create it is only printed and does not stop the copy.
                    kotlin.runCatching{
                        val nomedia = File(dir.path, ".nomedia")
                        if (!nomedia.exists()) {
                            nomedia.createNewFile()
                        }
                    }.onFailure {
                        it.printStackTrace()
                    }

                    val path = dir.path + "/Material/"
                    val folder = File(path)
                    if (!folder.isDirectory) {
                        folder.mkdirs()
                    }

                    // only the last name part is used, so a provider's display name can't leave the folder
                    val target = File(folder, File(fileName).name)

                    // ret is set before copying so a successful copy returns this path, and an
                    // IOException resets it to null.
                    ret = target.path

                    val `in` = FileInputStream(fd)
                    var out: FileOutputStream? = null
                    try {
                        if (!target.exists()) {
                            target.createNewFile()
                        }
                        // append is false, so an earlier copy with the same display name is
                        // overwritten.
                        out = FileOutputStream(target, false)
                        val buffer = ByteArray(4096 * 2)
                        // read returns -1 at end of stream, which ends the loop; zero-byte reads
                        // write nothing.
                        do {
                            val read = `in`.read(buffer)
                            if (read < 0) break

                            if (read > 0) {
                                out.write(buffer, 0, read)
                            }
                        } while (true)
                        out.flush()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        ret = null
                    } finally {
                        out?.let {
                            try {
                                // sync pushes written bytes to storage before the stream is
                                // closed.
                                it.fd.sync()
                                it.close()
                            } catch (ignored: IOException) {
                            }

                        }

                        try {
                            `in`.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
                return ret
            } else if ("com.android.providers.media.documents" == uri.authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                // An id such as "image:1234" yields type "image" and row id "1234", which is
                // matched against the matching MediaStore table's _id.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                val type = split[0]
                val contentUri: Uri?
                contentUri = when (type) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> return null
                }
                val selectionArgs = arrayOf(split[1])
                return queryDataColumn(appContext, contentUri, "_id=?", selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // For this authority the last path segment is returned as the path.
            if ("com.google.android.apps.photos.content" == uri.authority) {
                return uri.lastPathSegment
            } else if ("com.tencent.mtt.fileprovider" == uri.authority) {
                val path = uri.path
                val sdcard = Environment.getExternalStorageDirectory()
                var fileName: String? = null
                if (path != null) {
                    // The first ten characters of the Uri path are dropped, and the rest is
                    // resolved against the external storage root.
                    fileName = path.substring(10, path.length)
                }
                val file = File(sdcard, fileName)
                // A name containing ".." that resolves outside the storage root is rejected.
                if (!isInsideDirectory(sdcard, file)) {
                    return null
                }
                return if (file.exists()) {
                    file.toString()
                } else null
            }
            // Any other content Uri is resolved only through its data column.
            return queryDataColumn(appContext, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }

        return null
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * stops a sibling with a shared prefix from matching: base "/sdcard" does not contain
     * "/sdcard2/x".
     */
    private fun isInsideDirectory(base: File, file: File): Boolean {
        val basePath = base.canonicalPath
        val filePath = file.canonicalPath
        return filePath == basePath || filePath.startsWith(basePath + File.separator)
    }

    /**
     * Projects only the data column and returns the first row's value; a null cursor or an empty
     * result gives null, and a missing column throws, which resolve catches.
     */
    private fun queryDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        var ret: String? = null
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA),
                selection, selectionArgs, null)?.let {
            it.use { cursor ->
                ret = if (cursor.moveToFirst()) {
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                } else null
            }
        }
        return ret
    }


}
