/*
 * Describes one downloadable editor for DynamicEditorManager: the URL to fetch, the marker file
 * name, and the folder, zip and entry names on external storage. Subclasses choose the URL source
 * in fetchUrl.
 */
package dynamic.editor

import android.text.TextUtils
import android.util.Log
import com.evernote.android.ce.EditorMode
import logging3.Timber as AppLogger
import java.io.FileNotFoundException
import java.net.URI

abstract class EditorWrapper(val editorType: EditorMode, val dynamicEditorData: DynamicEditorData) {
    abstract val cachedUrl: String
    abstract val urlFileName: String
    open val externalEditorDir: String
        @Throws(FileNotFoundException::class)
        get() = dynamicEditorData.getEvernoteExternalPath() + "/" + "externalEditor"

    abstract fun fetchUrl(callback: EditorCallback)
    abstract val folderName: String
    abstract val entryFileName: String
    abstract val zipRootName: String
    abstract val zipFileName: String

    protected fun isIpAddressUrl(url: String): Boolean {
        if (TextUtils.isEmpty(url)) return false
        return try {
            val ipPattern = "^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$".toRegex(RegexOption.IGNORE_CASE)
            val uri = URI(url)
            url.startsWith("http", ignoreCase = true) && ipPattern.containsMatchIn(uri.host)
        } catch (e: Exception) {
            AppLogger.log(Log.ERROR, null, e, null)
            false
        }
    }
}
