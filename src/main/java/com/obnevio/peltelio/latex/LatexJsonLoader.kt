/*
 * Loads the formula catalog through one shared instance. loadLatexCache first tries the JSON file
 * cached under the account data directory and downloads a fresh copy when that file is absent or
 * fails to parse, while refresh always downloads. Parsing goes through LatexUtil.parseLatexCache.
 * Results reach the listener through LoaderCallback, which moves to the UI thread, clears the busy
 * flag and hands over the result once. Callers set the listener before starting a load, since it
 * is dropped after each delivery.
 */
package com.obnevio.peltelio.latex

import android.net.Uri
import android.util.Log
import androidx.annotation.MainThread
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.peltelio.latex.bean.LatexCache
import download.Downloader
import logging3.Timber as Logger
import java.io.File
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread

class LatexJsonLoader {

    companion object {
        private val instance = LatexJsonLoader()

        fun getInstance(): LatexJsonLoader {
            return instance
        }
    }

    /**
     * True from the start of a load until LoaderCallback reports on the UI thread; while it is
     * set, further loadLatexCache or refresh calls return at once, so overlapping calls do not
     * start a second download.
     */
    private var downloading = false

    private val downloader = Downloader(tag = LatexJsonLoader::class.java.simpleName)

    /**
     * One-shot receiver: LoaderCallback clears it after delivering a result, so a later load needs
     * setListener again.
     */
    private var listener: LoadListener? = null

    private val callback = LoaderCallback()

    /**
     * 如果不存在或解析失败时，下载latex json 并解析
     */
    @MainThread
    fun loadLatexCache() {
        // Both entry points share this flag, so a call made while refresh is still running is
        // ignored too.
        if (downloading) {
            return
        }
        downloading = true

        // 判断json文件是否存在
        val jsonFilePath = try {
            val latexFilePath = try {
                // Creates the cache directory if needed so the downloader has somewhere to write
                // the file.
                val dirPath = AccountUtils.file().getDataDirPath() + "/mobile_math_latexs"
                val parentFile = File(dirPath)
                if (!parentFile.isDirectory) {
                    parentFile.mkdirs()
                }
                dirPath
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            "$latexFilePath/mobile_math_latexs.json"
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val jsonFile = File(jsonFilePath)
        if (jsonFile.exists()) {
            // Reading and parsing the whole file runs off the main thread; an exception thrown
            // there is only logged by the error handler.
            doAsync({
                Logger.log(Log.ERROR, null, it, null)
            }) {
                val latexCache = LatexUtil.parseLatexCache(jsonFile)
                // A cached file that exists but is corrupt or lacks a category is replaced by a
                // fresh download instead of being reported as an error.
                if (latexCache == null) {
                    downloadJson(jsonFilePath)
                } else {
                    callback.onLoaded(latexCache)
                }
            }
        } else {
            downloadJson(jsonFilePath)
        }
    }

    @MainThread
    fun refresh() {
        if (downloading) {
            return
        }
        downloading = true

        val jsonFilePath = try {
            val latexFilePath = try {
                val dirPath = AccountUtils.file().getDataDirPath() + "/mobile_math_latexs"
                val parentFile = File(dirPath)
                if (!parentFile.isDirectory) {
                    parentFile.mkdirs()
                }
                dirPath
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            "$latexFilePath/mobile_math_latexs.json"
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        // Unlike loadLatexCache, never reads the existing file and downloads straight to the same
        // path.
        downloadJson(jsonFilePath)
    }

    private fun downloadJson(jsonFilePath: String) {
        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "download latex json file")
        downloader.download(
                Uri.parse("https://cdn.example/mobile_math_latexs/mobile_math_latexs.json"),
                jsonFilePath,
                { uri, status, downloadId, sizeBytes, errorMessage ->
                    // 20: 下载完成
                    if (status == 20) {
                        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "latex json download complete uri = $uri")
                        // The downloaded file is checked with the same parser as the cached one; a
                        // bad download is reported through onError and is not retried.
                        val latexCache = LatexUtil.parseLatexCache(File(jsonFilePath))
                        if (latexCache == null) {
                            if (Logger.isLoggable(Log.ERROR, null)) Logger.log(Log.ERROR, null, null, "download wrong json file")
                            callback.onError()
                        } else {
                            callback.onLoaded(latexCache)
                        }
                    } else {
                        // Any status other than 20 counts as failure, and the downloader's error
                        // message is not passed on to the listener.
                        if (Logger.isLoggable(Log.ERROR, null)) Logger.log(Log.ERROR, null, null, "latex json download error")
                        callback.onError()
                    }
                },
                null,
                null
        )
    }

    interface LoadListener {
        @MainThread
        fun onLoaded(latexCache: LatexCache)

        @MainThread
        fun onError()
    }

    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    /**
     * Adapts results arriving on any thread to the main-thread contract that LoadListener
     * declares.
     */
    inner class LoaderCallback : LoadListener {
        override fun onLoaded(latexCache: LatexCache) {
            Evernote.getAppContext().runOnUiThread {
                // The flag and listener are changed here on the UI thread, the same thread the
                // @MainThread entry points read them on.
                downloading = false
                listener?.onLoaded(latexCache)
                listener = null
            }
        }

        override fun onError() {
            Evernote.getAppContext().runOnUiThread {
                downloading = false
                listener?.onError()
                listener = null
            }
        }
    }
}
