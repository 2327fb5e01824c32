/*
 * Serves bundled assets and cached template thumbnails to the gallery web view by intercepting its
 * requests. Requests under either of two asset prefixes are answered from the app's assets.
 * Thumbnail requests are looked up in a disk LRU cache keyed by the MD5 hex of the lower-cased
 * URL. On a miss, the thumbnail is downloaded with the account's token, stored and returned.
 * Downloads happen only for hosts matching the account's service or template service, so other
 * URLs fall through to the web view's own loading. Thumbnail URLs are also kept from triggering
 * navigation.
 */
package com.evernote.ui.templates.gallery

import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import app.template.TemplateUrls
import com.evernote.Evernote
import com.evernote.ui.EvernoteWebViewClient
import com.evernote.util.AccountUtils
import com.obnevio.retrofit.manager.RetrofitManager
import logging3.Timber as Logger
import okhttp3.internal.cache.DiskLruCache
import okhttp3.internal.io.FileSystem
import okio.Buffer
import okio.buffer
import okio.source
import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import java.util.Locale

class TemplateGalleryWebClient : EvernoteWebViewClient() {

    /**
     * Created lazily and shared; MessageDigest is not thread-safe, so md5Hex locks on it while
     * hashing.
     */
    private val md5Digest by lazy { MessageDigest.getInstance("MD5") }

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // OkHttp 4 keeps the constructor internal
    private val lruCache: DiskLruCache by lazy {
        // Caps the cache at 100 MiB (1024 * 1024 * 100 bytes) in template_gallery_cache under the
        // app cache directory, with app version 1 and one value per entry.
        val cacheDirectory = File(
            "${Evernote.getAppContext().cacheDir?.absolutePath}/template_gallery_cache"
        )
        DiskLruCache(
            FileSystem.SYSTEM,
            cacheDirectory,
            1,
            1,
            1024 * 1024 * 100L, okhttp3.internal.concurrent.TaskRunner.INSTANCE
        )
    }

    /**
     * Each byte becomes two lowercase hex digits, padded with a zero below 16, so 0x0A gives 0a
     * and a 16-byte MD5 gives a 32-character key.
     */
    private fun md5Hex(s: String): String {
        // digest() also resets the shared instance, so the next call starts from a clean state.
        val bytes = synchronized(md5Digest) { md5Digest.apply { update(s.toByteArray()) }.digest() }

        val builder = StringBuilder(bytes.size)

        for (aByte in bytes) {
            val hexString = Integer.toHexString(aByte.toInt() and 0xFF)
            if (hexString.length == 1) builder.append('0')
            builder.append(hexString)
        }

        return builder.toString()
    }

    private fun isThumbnailUrl(url: String?): Boolean {
        // Plain substring check anywhere in the URL, query included.
        return url != null && url.contains("sourceType=templateThumbnail")
    }

    /** Whether url is on the account's service or its template service, the hosts the account's token is for. */
    private fun isServiceUrl(url: String): Boolean {
        // A URL with no host is never treated as a service URL.
        val host = Uri.parse(url).host ?: return false
        val account = AccountUtils.accountManager().account
        // A failing template base URL lookup just drops out of the candidates; hosts are compared
        // ignoring case.
        return listOfNotNull(account.info().serviceUrl, runCatching { TemplateUrls.getBaseUrl(account) }.getOrNull())
            .any { host.equals(Uri.parse(it).host, ignoreCase = true) }
    }

    /** The image at url fetched with the account's token; null (the web view loads it itself) when url is not on the service. */
    @WorkerThread
    fun downloadTemplateImage(url: String): ByteArray? {
        if (!isServiceUrl(url)) {
            return null
        }
        return try {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TemplateGalleryWebClient download url:$url")
            }
            val retrofitManager = RetrofitManager.instance
            val mRetrofitApi = retrofitManager.createApiService()

            val authToken = AccountUtils.accountManager().account.authToken
            // A non-200 response yields null; a missing token makes !! throw, and the catch below
            // also turns that into null.
            val execute = mRetrofitApi.downloadImage(url, authToken!!).execute()
            if (execute.code() == 200) {
                val body = execute.body()
                return body?.bytes()
            } else {
                return null
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "TemplateGalleryWebClientdownload onFailure ")
            }
            null
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // Only logs the description, then leaves handling to the parent.
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "TemplateGalleryWebClient Error occurred : ${error?.description} ")
        }
        super.onReceivedError(view, request, error)
    }

    /**
     * Tries a local asset first, then a thumbnail, then the default; the first non-null response
     * returns early through also.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        /**自定义文件读取：file:///android_asset/ <-> access_ce_local/ */
        request?.let { it.url.toString() }
            ?.let { url ->
                when {
                    url.startsWith("file:///android_asset/") -> url.removePrefix("file:///android_asset/")
                    url.startsWith("https://assets.example/access_ce_local/") -> url.removePrefix("https://assets.example/access_ce_local/")
                    else -> null
                }
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { path ->
                        try {
                            // The MIME type comes from the URL's extension; opening a missing
                            // asset throws, and the catch turns that into null so the request
                            // falls through to the thumbnail check.
                            MimeTypeMap.getFileExtensionFromUrl(url)
                                ?.let { extension ->
                                    WebResourceResponse(
                                        MimeTypeMap.getSingleton()
                                            .getMimeTypeFromExtension(extension),
                                        "UTF-8",
                                        Evernote.getAppContext().assets.open("ce/uno/$path")
                                    )
                                }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }
            }?.also { return it }
        /**自定义模板缩略图读取：Disk Lru Cache */
        request?.url?.toString()
            ?.takeIf { isThumbnailUrl(it) }
            ?.let { url ->
                if (url.isEmpty()) {
                    null
                } else {
                    try {
                        // Lower-cased in the default locale before hashing, so URLs differing only
                        // in case share one cache entry.
                        val key = md5Hex(url.lowercase(Locale.getDefault()))
                        val snapshot = lruCache.get(key)
                        // A zero-length entry counts as a miss and is fetched again.
                        if (null != snapshot && snapshot.getLength(0) > 0L) {
                            val buffer = Buffer()
                            // Reads the whole cached value into memory; use closes the snapshot.
                            snapshot.use { it.getSource(0).buffer().readAll(buffer) }
                            buffer.inputStream()
                        } else {
                            // Releases a snapshot that existed but was empty before downloading.
                            snapshot?.close()
                            val data = downloadTemplateImage(url)
                            if (null != data) {
                                // edit returns null while another edit of this key is open; the
                                // data is then served without being cached.
                                lruCache.edit(key)?.let { editor ->
                                    try {
                                        editor.newSink(0).buffer().use { sink ->
                                            sink.writeAll(ByteArrayInputStream(data).source())
                                            sink.flush()
                                        }
                                        // A failed write aborts the partial entry and rethrows, so
                                        // the outer catch returns null even though the download
                                        // succeeded.
                                        editor.commit()
                                    } catch (e: Throwable) {
                                        editor.abort()
                                        throw e
                                    }
                                }
                                ByteArrayInputStream(data)
                            } else {
                                null
                            }
                        }
                    } catch (e: Throwable) {
                        // Any cache or download failure gives no custom response, and the default
                        // handler loads the URL.
                        null
                    }
                }?.let {
                    // The wildcard CORS header lets page scripts read the image whatever their
                    // origin.
                    WebResourceResponse(
                        "image/*",
                        "UTF-8",
                        200,
                        "OK",
                        mapOf(
                            "Access-Control-Allow-Origin" to "*"
                        ),
                        it
                    )
                }
            }?.also { return it }
        // Reached for requests that are neither local assets nor served thumbnails.
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning true for thumbnail URLs blocks navigation to them; other URLs defer to the
        // parent.
        val url = request?.url?.toString()
        // 模板缩略图 url 采用 shouldInterceptRequest 手动处理，不复写链接跳转
        return isThumbnailUrl(url) || super.shouldOverrideUrlLoading(view, request)
    }
}
