/*
 * Handles the files behind materials: it deletes a material's local file, computes its content
 * hash and size, streams a content URI as an OkHttp request body, and builds the path for a
 * material file. Material.getPathInfo() supplies both a path and a URI. Deletion and hashing use
 * the path first and the URI as a second route. The object keeps no state, so its methods can be
 * called in any order.
 */
package app.library.ui

import android.content.Context
import android.net.Uri
import android.os.Build
import com.evernote.Evernote
import com.evernote.android.edam.EdamEncoder
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.obnevio.library.bean.Material
import util.IoUtils
import logging3.Timber as AppLogger
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Source
import okio.source
import java.io.File
import java.io.IOException

object MaterialFiles {
    @JvmStatic
    fun deleteLocalFile(material: Material) {
        val pathInfo = material.getPathInfo() ?: return
        try {
            val path = pathInfo.path ?: return
            // Only paths containing "com.obnevio" (any case) are deleted, keeping deletion to
            // files under that name.
            if (!path.contains("com.obnevio", true)) return
            val localFile = File(path)
            // The URI delete below runs only when the path names an existing regular file, so a
            // file reachable only by URI is left in place.
            val exist = localFile.isFile && localFile.exists()
            if (exist) {
                // runCatching swallows failures and the result of delete() is not checked, so the
                // URI step still runs after a failed file delete.
                runCatching {
                    localFile.delete()
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "deleteFileOnSDCard delete by uri=${pathInfo.uri}")
                    }
                    runCatching {
                        val resolver = Evernote.getAppContext().contentResolver
                        val fileUri = Uri.parse(pathInfo.uri ?: "")
                        resolver.delete(fileUri, null)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Fills resourceHash and resourceSize on the material and returns true if either route worked:
     * first the bytes read from the path, then the content URI. For example, if the path read
     * gives null but the URI opens, both fields come from the URI and the result is true.
     */
    @JvmStatic
    fun generateHashAndSize(material: Material): Boolean {
        val pathInfo = material.getPathInfo() ?: return false
        var result = false
        val filePath = pathInfo.path
        if (filePath != null) {
            // blockingGet waits on the calling thread until the whole file has been read into
            // memory.
            val byteArray = FileUtils2.readFileBytes(File(filePath)).blockingGet()
            if (byteArray != null) {
                material.resourceHash = EdamEncoder.toHashString(byteArray)
                material.resourceSize = FileUtils2.getFileLength(pathInfo.path)
                result = true
            } else {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(
                        4, null, null,
                        "generateMaterialHashAndSize get md5 failed, path=${pathInfo.path}, system =${Build.VERSION.SDK_INT} "
                    )
                }
            }
        }
        if (!result) {
            val uriString = pathInfo.uri
            if (uriString != null) {
                val fileUri = Uri.parse(uriString)
                // runCatching turns any exception, including the IOException thrown when no stream
                // opens, into false. The hash is set before the size step, so a later failure can
                // leave a new hash while the result is false. A null descriptor leaves
                // resourceSize unchanged but still counts as success.
                result = runCatching {
                    val resolver = Evernote.getAppContext().contentResolver
                    resolver?.openInputStream(fileUri)?.use { stream ->
                        material.resourceHash = EdamEncoder.toHashString(EdamEncoder.readBytes(stream))
                    } ?: throw IOException("No input stream for uri=$uriString")
                    resolver?.openFileDescriptor(fileUri, "r")
                        ?.use { descriptor ->
                            material.resourceSize = descriptor.statSize
                        }
                }.onFailure {
                    if (AppLogger.isLoggable(6, null)) {
                        AppLogger.log(6, null, it, "generateMaterialHashAndSize exception by uri=${pathInfo.uri}")
                    }
                }.isSuccess
            }
        }
        if (!result) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(
                    4, null, null,
                    "generateMaterialHashAndSize generate failed, path=${pathInfo.path}, uri=${pathInfo.uri}, system = ${Build.VERSION.SDK_INT}"
                )
            }
        }
        return result
    }

    /**
     * The stream is opened only when OkHttp calls writeTo, so each write reopens the URI.
     * contentLength reports the caller's length as given and is not checked against the bytes
     * actually written.
     */
    @JvmStatic
    fun buildUriRequestBody(
        context: Context,
        mediaType: MediaType,
        uri: Uri,
        length: Long
    ): RequestBody {
        return object : RequestBody() {
            override fun contentType(): MediaType? {
                return mediaType
            }

            override fun contentLength(): Long {
                return length
            }

            override fun writeTo(sink: BufferedSink) {
                var sourceUri: Source? = null
                try {
                    (context.contentResolver?.openInputStream(uri)
                        ?: throw IOException("No input stream for uri=$uri")).use {
                        sourceUri = it.source()
                        sink.writeAll(sourceUri)
                    }
                } catch (e: Exception) {
                    if (AppLogger.isLoggable(6, null)) {
                        AppLogger.log(6, null, e, "generateUriUploadRequestBody exception, uri=$uri")
                    }
                    // Rethrown as an IOException so OkHttp sees an I/O failure of the request.
                    throw if (e is IOException) e else IOException(e)
                } finally {
                    // use closes the input stream, and this line closes the okio Source wrapped
                    // around it.
                    sourceUri?.let(IoUtils::closeQuietly)
                }
            }
        }
    }

    /**
     * Builds the directory plus the id, a dot and the extension. If materialId is null it uses the
     * name's hashCode, and 0 when the name is also null. For example, id 42 with extension pdf
     * gives the directory followed by 42.pdf. It returns an empty string for a null material or on
     * any exception.
     */
    @JvmStatic
    fun getMaterialFilePath(material: Material?): String {
        if (material == null) return ""
        try {
            return getMaterialDir() + (material.materialId
                ?: (material.name?.hashCode() ?: 0)) + "." + material.extension
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Returns the account root path plus /Material/ and creates that folder when it is not already
     * a directory. The trailing slash lets callers append a file name directly. Returns an empty
     * string on any exception.
     */
    @JvmStatic
    fun getMaterialDir(): String {
        try {
            val strResourceRootDir = "${AccountUtils.file().rootPath}" + "/Material/"
            val resourceRootDir = File(strResourceRootDir)
            if (!resourceRootDir.isDirectory) {
                resourceRootDir.mkdirs()
            }
            return strResourceRootDir
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
}
