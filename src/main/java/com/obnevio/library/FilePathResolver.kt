/*
 * Turns a content, document or file Uri into a filesystem path string, or null when none can be
 * found. getPathFromUri is the entry point: it passes the Uri to resolveDocumentPath and turns any
 * exception into a logged null. resolveDocumentPath picks a strategy by document provider
 * authority or Uri scheme. It either builds a path directly, reads the _data column through
 * queryDataColumn, or copies the content into app storage through copyUriToLocalFile. All lookups
 * use the application context captured when the object is first initialised.
 */
package com.obnevio.library

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import com.evernote.Evernote
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FilePathResolver {
    /**
     * Captured once, when the object is first used, and shared by every lookup below.
     */
    private val appContext: Context = Evernote.getAppContext()

    /**
     * Asks only for the _data column and returns its value from the first row. Returns null when
     * the cursor is null or has no rows, and throws when the column is absent, because
     * getColumnIndexOrThrow is used. The cursor is closed by use in every case.
     */
    private fun queryDataColumn(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var result: String? = null
        val cursor =
            context.contentResolver.query(uri, arrayOf("_data"), selection, selectionArgs, null)
        cursor?.use {
            if (it.moveToFirst()) {
                val column = it.getColumnIndexOrThrow("_data")
                result = it.getString(column)
            }
        }
        return result
    }

    /**
     * Copies the Uri's content into a Material folder under the app's external files directory and
     * returns the new file's path. The file is named after the first row's DISPLAY_NAME, and a
     * missing or empty name returns null before any descriptor is opened. An IOException during
     * the copy returns null.
     */
    private fun copyUriToLocalFile(uri: Uri): String? {

        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        var mFileDescriptor: FileDescriptor? = null
        var localFile: File? = null
        var fileName: String? = ""

        val cursor = appContext.contentResolver.query(
            uri, null,
            null, null, null, null
        )
        cursor?.use {
            if (it.moveToFirst()) {
                val columnIndex = it.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                fileName = it.getString(columnIndex)
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            return null
        }

        val descriptor = appContext.contentResolver.openFileDescriptor(uri, "r")
        if (descriptor != null) {
            mFileDescriptor = descriptor.fileDescriptor
        }

        val builder = StringBuilder()
        // When getExternalFilesDir returns null, the Android/data/<package>/files path on external
        // storage is built by hand instead.
        val dir = appContext.getExternalFilesDir(null)
            ?: File("${Environment.getExternalStorageDirectory().absolutePath}/Android/data/${appContext.packageName}/files")

        if (!dir.exists()) {
            dir.mkdirs()
        }
        // A .nomedia marker keeps media scanners from indexing the copies. Failing to create it is
        // only printed and does not stop the copy.
        try {
            val noMedia = File(dir.path, ".nomedia")
            if (!noMedia.exists()) {
                noMedia.createNewFile()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Builds <dir>/Material/ as the parent of every copied file.
        val materialDirPath = builder.append(dir.path).append("/Material/").toString()
        val materialDir = File(materialDirPath)
        if (!materialDir.isDirectory) {
            materialDir.mkdirs()
        }
        // 只取文件名部分，防止名称中的路径跳出资源目录
        localFile = File(materialDir, File(fileName).name)
        fis = FileInputStream(mFileDescriptor!!)
        try {
            if (!localFile.exists()) {
                localFile.createNewFile()
            }
            // append=false truncates any earlier copy with the same name, so the newest content
            // replaces it.
            fos = FileOutputStream(localFile, false)
            val bytes = ByteArray(8192)

            var bytesRead: Int
            // Reads 8192-byte chunks until read returns -1, and a zero-length read writes nothing.
            while (true) {
                bytesRead = fis.read(bytes)
                if (bytesRead < 0) {
                    break
                }
                if (bytesRead > 0) {
                    fos.write(bytes, 0, bytesRead)
                }
            }
            fos.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            if (fos != null) {
                try {
                    // sync forces the written bytes to the storage device before closing. Errors
                    // here are swallowed, so a copy that completed still returns its path.
                    fos.fd.sync()
                    fos.close()
                } catch (e: IOException) {
                    // Ignore if exception
                }

            }
            try {
                fis.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }


        return localFile!!.path
    }

    /**
     * Chooses a strategy by Uri kind. Returns null for any document authority or scheme it does
     * not handle, and for branches whose lookup finds nothing.
     */
    private fun resolveDocumentPath(uri: Uri): String? {
        if (DocumentsContract.isDocumentUri(appContext, uri)) {
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":").dropLastWhile { it.isEmpty() }
                    // Ids look like "primary:DCIM/a.jpg", which maps to <external
                    // storage>/DCIM/a.jpg. Ids for any other volume fall through to null.
                    if (split.size >= 2 && split[0].equals("primary", ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().absolutePath + "/" +
                                split[1]
                    }
                }

                "com.android.providers.downloads.documents" -> {
                    val id = DocumentsContract.getDocumentId(uri)
                    // A raw: id already carries the path, so only the prefix is removed.
                    if (id.startsWith("raw:")) {
                        return id.replaceFirst("raw:".toRegex(), "")
                    }
                    // Before Android O the numeric id is appended to the public downloads Uri, and
                    // a non-numeric id makes toLong throw, which getPathFromUri reports as null.
                    // From O on, the document Uri itself is queried.
                    val contentUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"),
                                id.toLong()
                        )
                    } else {
                        uri
                    }
                    // The provider's _data path is preferred, and a private copy is made only when
                    // it is empty.
                    var path = queryDataColumn(appContext, contentUri, null, null)
                    if (!TextUtils.isEmpty(path)) {
                        return path!!
                    }
                    return copyUriToLocalFile(contentUri)
                }

                "com.android.providers.media.documents" -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // Ids look like "image:42": the part before the colon picks the MediaStore
                    // table, and 42 becomes the _id selection argument.
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])
                    return queryDataColumn(
                            appContext,
                            contentUri,
                            selection,
                            selectionArgs)
                }
            }
        } else {
            if ("content".equals(uri.scheme, ignoreCase = true)) {
                when (uri.authority) {
                    "com.google.android.apps.photos.content" -> {
                        // For this authority the last path segment is returned as the path.
                        val segment = uri.lastPathSegment
                        return segment
                    }
                    "com.tencent.mtt.fileprovider" -> {
                        val tencentPath = uri.path
                        val tencentExternalRootPath = Environment.getExternalStorageDirectory()
                        // Drops the path's first ten characters and resolves the rest against the
                        // external storage root, returning it only if that file exists. A path
                        // shorter than ten characters throws and ends as null.
                        var result = tencentPath?.substring(10, tencentPath.length)
                        val file = File(tencentExternalRootPath, result)
                        if (file.exists()) {
                            return file.toString()
                        }
                        return null
                    }
                    "com.huawei.hidisk.fileprovider" -> {
                        // Uris from this provider are copied rather than resolved.
                        return copyUriToLocalFile(uri)
                    }
                    else -> return queryDataColumn(appContext, uri, null, null)
                }
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                // file: Uris already carry the path.
                return uri.path
            }
        }
        return null
    }

    /**
     * Any exception thrown while resolving, such as a bad id or a failed query, is logged through
     * Timber and reported as null, so callers only need to handle null.
     */
    fun getPathFromUri(uri: Uri): String? {
        return try {
            resolveDocumentPath(uri)
        } catch (e: Exception) {
            logging3.Timber.log(5, null, e, null)
            null
        }

    }
}
