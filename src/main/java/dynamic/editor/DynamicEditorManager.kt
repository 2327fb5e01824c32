/*
 * Keeps a local, extracted copy of a web editor that matches the URL an EditorWrapper reports, and
 * gives the caller a file URI to its entry page. loadEditor compares the marker file's text with
 * wrapper.cachedUrl. When they match and the entry file exists, it answers at once; otherwise it
 * removes the editor folder and calls downloadEditor. downloadEditor runs download on the io
 * scheduler and reports on the main thread through the EditorCallback. download fetches the URL,
 * saves a zip response, unpacks it with extractZipEntry, deletes the zip and, if asked, rewrites
 * the marker file with the URL.
 */
package dynamic.editor

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import io.reactivex.internal.operators.single.SingleCreate
import util.IoUtils
import logging3.Timber as AppLogger
import schedulers.RxSchedulers as UiSchedulers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import io.reactivex.SingleEmitter as DescriptionWatcher
import io.reactivex.SingleOnSubscribe as ReminderLabelCallback
import schedulers.RxSchedulers
import streams.Util2
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.Reader
import java.util.zip.ZipInputStream
import com.clj.fastble.utils.EvernoteUtils.closeQuietly

/**
 * dynamicEditorData only decides the X-Feature-Version header. Every path, name and URL comes from
 * the EditorWrapper that is passed in.
 */
class DynamicEditorManager(private val dynamicEditorData: DynamicEditorData) {
    private val tag = "DynamicEditorManager"

    /**
     * The emitter gets onError only for an unsuccessful response or a missing body. In every other
     * case it gets onSuccess with the entry file's URI, or with an empty string. file is the
     * marker file, and manager is always this instance at the call site.
     */
    private fun download(
        wrapper: EditorWrapper, manager: DynamicEditorManager, saveCache: Boolean, file: File,
        downloadEmitter: DescriptionWatcher<String>
    ) {
        // This stays empty unless a zip arrives and contains the entry. An empty value reaches
        // onUrlResolved and becomes callback.onError.
        var ceFileUrl = ""
        var fos: FileOutputStream? = null
        var body: ResponseBody? = null
        try {
            val cachedUrl = wrapper.cachedUrl
            val requestBuilder = Request.Builder()
            // With an empty cachedUrl no URL is set, so OkHttp's build() throws. The catch below
            // absorbs that, and an empty string is emitted.
            if (!TextUtils.isEmpty(cachedUrl)) {
                requestBuilder.url(cachedUrl)
            }
            // Example: if forceReportSpacyClient() is true, the header is X-Feature-Version: 3; if
            // false, it is 2.
            val version = if (manager.dynamicEditorData.forceReportSpacyClient()) "3" else "2"
            requestBuilder.addHeader("X-Feature-Version", version)

            val client = OkHttpClient().newCall(requestBuilder.build())
            val response: Response = client.execute()
            body = response.body
            if (response.isSuccessful && body != null) {
                body.contentLength()
                val contentType: MediaType? = body.contentType()
                if (contentType != null) {
                    Log.e(
                        manager.tag,
                        contentType.type + "/" + contentType.subtype
                    )
                    contentType.toString()
                    val subtype: String = contentType.subtype
                    // Only a subtype containing "zip" is saved, such as application/zip. Any other
                    // successful response ends with an empty string.
                    if (subtype.contains("zip")) {
                        val zipFile = File(wrapper.externalEditorDir, wrapper.zipFileName)
                        fos = FileOutputStream(zipFile)
                        val sink = Util2.buffer(Util2.sink(fos))
                        sink.writeAll(body.source())
                        sink.flush()
                        // Forces the written bytes to storage before extractZipEntry reopens the
                        // same file.
                        fos.fd.sync()
                        sink.close()

                        // Example: externalEditorDir ".../externalEditor" with zipRootName "graph"
                        // gives ".../externalEditor/graph/". In every shown wrapper zipRootName
                        // equals folderName, so this is the folder loadEditor checks.
                        val destPath = wrapper.externalEditorDir + "/" + wrapper.zipRootName + "/"
                        val entryPath = wrapper.entryFileName
                        ceFileUrl = manager.extractZipEntry(zipFile, destPath, entryPath)

                        // The zip is only temporary. After extraction the folder alone serves as
                        // the cache.
                        if (zipFile.exists()) {
                            zipFile.delete()
                        }

                        // The marker file records the URL just installed. loadEditor passes false
                        // when the marker already matches.
                        if (saveCache) {
                            manager.writeFile(file, wrapper.cachedUrl)
                        }
                        if (!TextUtils.isEmpty(ceFileUrl)) {
                            Log.e(manager.tag, "ceFileUrl=$ceFileUrl")
                        }
                    }
                }
            } else {
                Log.e(manager.tag, "HTTP Response code: " + response.code)
                // The return skips the onSuccess below, and the finally block still closes the
                // body. The emitter therefore receives one terminal event.
                downloadEmitter.onError(Throwable())
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IoUtils.closeQuietly(body)
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // This is also reached after a caught exception, and then carries whatever ceFileUrl held.
        downloadEmitter.onSuccess(ceFileUrl)
    }

    /**
     * Removes the folder and everything under it. An empty path touches nothing and returns true.
     */
    private fun deleteFile(path: String): Boolean {
        if (!TextUtils.isEmpty(path)) {
            return File(path).deleteRecursively()
        }
        return true
    }

    /**
     * saveCache is passed through to download to decide whether the marker file is rewritten. A
     * new Single is built and subscribed on every call, and the disposable is not kept.
     */
    private fun downloadEditor(
        wrapper: EditorWrapper,
        callback: EditorCallback,
        saveCache: Boolean,
        file: File
    ) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "downloadTalroLin for ${wrapper.editorType}, url = ${wrapper.cachedUrl}")
        }

        // An empty path means no entry file was extracted. The caller sees that as onError.
        val onUrlResolved: (String) -> Unit = {
            if (!TextUtils.isEmpty(it)) {
                Log.e(tag, "path=$it")
                callback.onSuccess(it)
            } else {
                callback.onError()
            }
        }

        val onUrlRejected: (Throwable) -> Unit = {
            Log.e(tag, "error=$it")
            callback.onError()
        }
        // Wraps download in a Single. onAssembly lets any installed RxJava assembly hook see it.
        val observable =
            ObservableFactory.onAssembly(SingleCreate(ReminderLabelCallback<String> {
                val downloadManager = this@DynamicEditorManager
                downloadManager.download(wrapper, downloadManager, saveCache, file, it)
            }))

        // The blocking network and file work runs on the io scheduler. Both callbacks run on the
        // main thread.
        observable.subscribeOn(RxSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
            .subscribe(onUrlResolved, onUrlRejected)
    }

    /**
     * Reads the whole marker file as text. Any exception yields an empty string, which differs
     * from a non-empty cachedUrl and so sends loadEditor to download again.
     */
    private fun readFileText(file: File): String {
        var reader: Reader
        return try {
            reader = FileReader(file)
            file.toString()
            val length = file.length().toInt()
            // The file length only presizes the builder. A length of zero falls back to the
            // default capacity.
            val text: StringBuilder = (if (length > 0) StringBuilder(length) else StringBuilder())
            try {
                val chars = CharArray(8192)
                while (true) {
                    val readCount = reader.read(chars)
                    if (readCount < 0) {
                        break
                    }
                    text.append(chars, 0, readCount)
                }
            } catch (e: Throwable) {
                // The reader is closed with the pending throwable before rethrowing, and with null
                // after a clean read.
                reader.closeQuietly(e)
                throw e
            }
            reader.closeQuietly(null)
            "${text}"
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Replaces the file with the UTF-8 bytes of content and creates missing parent directories
     * first. Null content writes nothing and leaves any old file in place. I/O failures are only
     * printed.
     */
    private fun writeFile(file: File, content: String?) {
        if (content != null) {
            try {
                val absolutePath = file.absolutePath
                val bytes = content.toByteArray(Charsets.UTF_8)
                val target = File(absolutePath)
                if (target.exists()) {
                    target.delete()
                }
                val parentFile = target.parentFile
                if (!parentFile.isDirectory) {
                    parentFile.mkdirs()
                }
                target.createNewFile()
                var stream: FileOutputStream? = null
                try {
                    stream = FileOutputStream(target)
                    stream.write(bytes)
                    stream.flush()
                } finally {
                    stream?.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Throws(IOException::class)
    private fun extractZipEntry(
        zipFile: File,
        destinationPath: String,
        name: String
    ): String {
        var uriString = ""
        var index: File
        var fos: FileOutputStream? = null
        val zipInputStream = ZipInputStream(BufferedInputStream(FileInputStream(zipFile)))
        try {
            val buffer = ByteArray(8192)
            val destinationDir = File(destinationPath)
            while (true) {
                val zipEntry = zipInputStream.nextEntry ?: break
                val unzipFile = File(destinationPath, zipEntry.name)
                // Entries whose canonical target lies outside destinationPath, such as a name
                // starting with "../", are skipped and never written.
                if (!isInsideDirectory(destinationDir, unzipFile)) {
                    Log.e(tag, "Skipping zip entry outside destination: " + zipEntry.name)
                    continue
                }
                // Matching uses the raw entry name. An entry stored as "dist/index.html" would not
                // match "index.html".
                if (zipEntry.name == name) {
                    index = unzipFile
                    uriString = Uri.fromFile(unzipFile).toString()
                    Log.e(tag, index.absolutePath)
                    Log.e(tag, uriString)
                }
                // index becomes the directory to ensure: the entry itself for directories, or its
                // parent for files. This lets nested files be written even when the zip lists no
                // directory entries.
                if (zipEntry.isDirectory) {
                    index = unzipFile
                } else {
                    index = unzipFile.parentFile
                }
                if (!index.isDirectory && !index.mkdirs()) {
                    Log.e(tag, "Failed to ensure directory: " + index + ".absolutePath")
                }
                if (!zipEntry.isDirectory) {
                    fos = FileOutputStream(unzipFile)
                    try {
                        while (true) {
                            // Here read returns -1 at the end of the current entry, not the end of
                            // the archive.
                            val count = zipInputStream.read(buffer)
                            if (count == -1) {
                                break
                            }
                            fos.write(buffer, 0, count)
                        }
                    } catch (e2: Throwable) {
                        fos.closeQuietly(e2)
                        throw e2
                    }
                    fos.closeQuietly(null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            zipInputStream.close()
        }
        return uriString
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The separator suffix keeps a
     * sibling such as "/a/graph2" from matching "/a/graph". Resolving a canonical path can throw
     * IOException.
     */
    @Throws(IOException::class)
    private fun isInsideDirectory(dir: File, file: File): Boolean {
        val dirPath = dir.canonicalPath
        val filePath = file.canonicalPath
        return filePath == dirPath || filePath.startsWith(dirPath + File.separator)
    }

    /**
     * Four cases. With no marker file, its parent is created and the editor is downloaded with
     * saveCache true. If the marker equals cachedUrl and the entry exists, its URI is returned
     * synchronously. If the marker matches but the entry is missing, the folder is deleted and
     * downloaded again without rewriting the marker. If the marker differs, the folder is deleted
     * and downloaded, saving the new URL. Exceptions are printed, and the callback is not called.
     */
    fun loadEditor(editorWrapper: EditorWrapper, callback: EditorCallback) {
        try {
            val externalEditorDir = editorWrapper.externalEditorDir
            val urlFileName = editorWrapper.urlFileName
            val editorName = editorWrapper.folderName
            // Example: ".../externalEditor" with folderName "graph" gives
            // ".../externalEditor/graph".
            val editorDirPath = "$externalEditorDir/$editorName"
            val file = File(externalEditorDir, urlFileName)
            if (!file.exists()) {
                val parentFile = file.parentFile
                if (!parentFile.exists()) {
                    parentFile.mkdirs()
                }
                downloadEditor(editorWrapper, callback, true, file)
                return
            }

            val readFileText = readFileText(file)
            if (readFileText == editorWrapper.cachedUrl) {
                val editorFile = File(editorDirPath, editorWrapper.entryFileName)
                if (editorFile.exists()) {
                    val uriString: String = Uri.fromFile(editorFile).toString()
                    callback.onSuccess(uriString)
                } else {
                    deleteFile(editorDirPath)
                    downloadEditor(editorWrapper, callback, false, file)
                }
            } else {
                deleteFile(editorDirPath)
                downloadEditor(editorWrapper, callback, true, file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
