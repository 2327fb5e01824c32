@file:JvmName("CeResourceHandler")
package com.evernote.note.composer.richtext.ce

import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import com.evernote.Evernote
import java.io.File
import java.io.InputStream
import logging3.Timber as Logger

/**
 * A null stream gives no response. A null MIME type falls back to octet-stream. The header map
 * replaces any existing headers and allows any origin to read the body.
 */
private fun createResponse(mimeType: String?, stream: InputStream?): WebResourceResponse? {
    return if (stream == null) {
        null
    } else {
        WebResourceResponse(mimeType ?: "application/octet-stream", "UTF-8", stream)
            .apply {
                responseHeaders = mapOf(
                    "Access-Control-Allow-Origin" to "*"
                )
            }
    }
}

fun Uri?.handleCeAssetRequest(): WebResourceResponse? {
    // A null receiver fails the prefix check, so it returns null here.
    if (!this.isAccessCeUri()) {
        return null
    }

    return runCatching {
        val urlString = this.toString()
        // For example, ".../access_ce_local/js/app.js" becomes "js/app.js", which is opened as the
        // asset "ce/uno/js/app.js".
        val localPath = urlString.replace("https://local.notes.example/access_ce_local/", "")
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(urlString)
        // With a null extension no asset is opened. An unknown extension yields a null MIME type,
        // which createResponse replaces with octet-stream.
        if (fileExtension != null) {
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
            // A missing asset throws, and runCatching turns that into a logged null.
            val inputStream = Evernote.getAppContext().assets.open("ce/uno/$localPath")
            createResponse(mimeType, inputStream)
        } else {
            null
        }
    }.onFailure {
        Logger.e(it) { "Failed to handle CE resource request: ${this?.toString()}" }
    }.getOrNull()
}

fun Uri?.handleContentResourceRequest(): WebResourceResponse? {
    if (!this.isContentResourceUri()) {
        return null
    }
    return runCatching {
        val uri = Uri.parse(this.toString().replace("https://local.notes.example/content_res_local/", "content://"))
        // The resolver may report no type, in which case createResponse falls back to
        // octet-stream.
        val mimeType = Evernote.getAppContext().contentResolver.getType(uri)
        val inputStream = Evernote.getAppContext().contentResolver.openInputStream(uri)
        createResponse(mimeType, inputStream)
    }.onFailure {
        Logger.e(it) { "Failed to handle content resource request: ${this?.toString()}" }
    }.getOrNull()
}

fun Uri?.handleFileResourceRequest(): WebResourceResponse? {
    if (!this.isFileResourceUri()) {
        return null
    }
    return runCatching {
        val urlWithFilePrefix = this.toString().replace("https://local.notes.example/file_res_local/", "file:///")
        val uri = Uri.parse(urlWithFilePrefix)
        // Only files in the app's files and cache folders or on shared storage are served, never
        // its preferences, databases or other private data.
        val path = File(uri.path.orEmpty()).canonicalPath
        val context = Evernote.getAppContext()
        // Canonical paths resolve ".." and symlinks before the comparison. The appended separator
        // keeps a sibling such as "filesX", or the folder itself, from matching.
        if (listOf(context.filesDir, context.cacheDir, Environment.getExternalStorageDirectory())
                .none { path.startsWith(it.canonicalPath + File.separator) }) {
            // A path outside the allowed folders returns null without logging.
            return@runCatching null
        }
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(urlWithFilePrefix)
        val mimeType = fileExtension?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        } ?: "application/octet-stream"
        val inputStream = Evernote.getAppContext().contentResolver.openInputStream(uri)
        createResponse(mimeType, inputStream)
    }.onFailure {
        Logger.e(it) { "Failed to handle file resource request: ${this?.toString()}" }
    }.getOrNull()
}

fun Uri?.isAccessCeUri(): Boolean {
    // This is a plain string prefix match, so the scheme and host must match exactly.
    return this?.toString()?.startsWith("https://local.notes.example/access_ce_local/") ?: false
}

fun Uri?.isContentResourceUri(): Boolean {
    return this?.toString()?.startsWith("https://local.notes.example/content_res_local/") ?: false
}

fun Uri?.isFileResourceUri(): Boolean {
    return this?.toString()?.startsWith("https://local.notes.example/file_res_local/") ?: false
}

/**
 * A null or blank input returns an empty string rather than null. On failure, the original input
 * is returned.
 */
fun localToHttpUrl(url: String?): String? {
    if (url.isNullOrBlank()) {
        return ""
    }

    return runCatching {
        val decodedUrl = url

        when {
            decodedUrl.startsWith("content://") ->
                decodedUrl.replace("content://", "https://local.notes.example/content_res_local/")
            decodedUrl.startsWith("file://") ->
                decodedUrl
                    .replace("file:///", "file://")
                    .replace("file://", "https://local.notes.example/file_res_local/")
            else -> decodedUrl
        }
    }.onFailure {
        Logger.e(it) { "Failed to convert local URL to HTTP URL: $url" }
    }.getOrDefault(url)
}

fun httpToLocalUrl(url: String?): String? {
    if (url.isNullOrBlank()) {
        return ""
    }

    return runCatching {
        val decodedUrl = Uri.decode(url)

        when {
            decodedUrl.startsWith("https://local.notes.example/content_res_local/") ->
                url.replace("https://local.notes.example/content_res_local/", "content://")
            decodedUrl.startsWith("https://local.notes.example/file_res_local/") ->
                decodedUrl.replace("https://local.notes.example/file_res_local/", "file:///")
            else -> decodedUrl
        }
    }.onFailure {
        Logger.e(it) { "Failed to convert HTTP URL to local URL: $url" }
    }.getOrDefault(url)
}
