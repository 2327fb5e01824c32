/*
 * Downloads one image URL to a local file and reports it as a ClipImageBean through an RxJava
 * Single. download wraps downloadImage in Single.create on the io scheduler. downloadImage builds
 * a GET with browser-like headers and an optional Referer, runs it on the shared lazy OkHttp
 * client, and streams the body into a .tmp file beside the target. A webp body is re-encoded as
 * PNG when it decodes; otherwise the bytes are copied as they are. The .tmp file is renamed onto
 * the target before onSuccess, and any leftover .tmp is removed in finally.
 */
package com.obnevio.clipper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import com.evernote.Evernote
import com.evernote.util.FileUtils2
import com.evernote.util.TabletUtils
import com.evernote.util.UrlUtils
import com.obnevio.clipper.bean.ClipImageBean
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

class ImageDownloader() {

    /**
     * Built on first use and reused by every download on this instance; a 0 read or write timeout
     * means OkHttp sets no limit there, so only connecting is capped, at 45 seconds.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder().run {
            connectTimeout(45, TimeUnit.SECONDS)
            writeTimeout(0, TimeUnit.SECONDS)
            readTimeout(0, TimeUnit.SECONDS)
            build()
        }
    }

    private fun buildReferer(referer: String): String {
        val rf = if (referer.contains("xhslink.com") || referer.contains("xhslink.cn")) {
            "https://www.xiaohongshu.com/"
        } else {
            "https://" + Uri.parse(referer).host + "/"
        }
        return rf
    }

    /**
     * 下载图片
     */
    fun download(imageUrl: String, targetFilePath: String, referer: String?): Single<ClipImageBean> {
        // Nothing runs until subscription; each subscriber triggers its own blocking request on an
        // io thread, and the Single ends with either the bean or the error raised along the way.
        return Single.create<ClipImageBean> { handler: SingleEmitter<ClipImageBean> ->
            downloadImage(targetFilePath, imageUrl, referer, this, handler)
        }.subscribeOn(Schedulers.io())
    }

    private fun downloadImage(
        targetFilePath: String,
        imageUrl: String,
        referer: String?,
        downloader: ImageDownloader,
        handler: SingleEmitter<ClipImageBean>
    ) {
        // Bytes are written to this side file first, so a download that fails mid-write never sits
        // at the target path.
        val tmpFilePath = "$targetFilePath.tmp"
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "download image, url is $imageUrl")
        }
        var contentType: String? = null
        try {
            val startTime = System.nanoTime()
            val absoluteImageURL = UrlUtils.addMissingScheme(imageUrl)
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "absoluteImageURL is $absoluteImageURL")
            }
            val builder = Request.Builder()
                .url(absoluteImageURL)

            if (TabletUtils.isTablet() || TabletUtils.isTablet()) {
                builder.addHeader(
                    "User-Agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.1 Safari/605.1.15"
                )
            } else {
                builder.addHeader(
                    "User-Agent",
                    "Mozilla/5.0 (iPhone; CPU iPhone OS 13_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15E148 Safari/604.1"
                )
            }
            builder.addHeader(
                "accept",
                "image/avif,image/webp,image/apng,image/svg+xml,image/*,*/*;q=0.8"
            )
            builder.addHeader("accept-encoding", "gzip, deflate, br")
            builder.addHeader("Cache-Control", "no-cache")
            builder.addHeader("If-None-Match", "x")
            builder.addHeader("If-Modified-Since", "x")

            // 如果referer不为空
            referer?.let {
                builder.addHeader("Referer", downloader.buildReferer(referer))
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "Referer is ${downloader.buildReferer(referer)}")
                }
            }
            // execute() blocks this io thread until the response arrives; any network failure
            // throws and reaches onError through the catch below.
            val response = downloader.httpClient.newCall(builder.build()).execute()
            if (response.isSuccessful) {
                val tmpFile = File(tmpFilePath)
                if (!tmpFile.exists()) {
                    tmpFile.createNewFile()
                }
                response.body?.use { body: ResponseBody ->
                    val mediaType = body.contentType()
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "content-type is $mediaType")
                    }
                    // Default when the server type is missing or unusable:
                    // application/octet-stream with no usable guess from the URL stays image/jpeg,
                    // while text/plain would be kept as text/plain.
                    contentType = "image/jpeg"
                    val needToConvertWebp: Boolean
                    if (mediaType != null) {
                        // 如果不是标准的content-type，从远程地址中获取
                        val type = if (mediaType.subtype.contains("octet-stream")) {
                            FileUtils2.getMimeType(
                                Uri.parse(imageUrl),
                                Evernote.getAppContext()
                            )
                        } else {
                            mediaType.type + "/" + mediaType.subtype
                        }
                        // 避免从本地获取到的在服务端无法识别
                        if (type != null && !type.contains("octet-stream")) {
                            contentType = type
                        }
                        // Decided from the server's subtype only, so an octet-stream response is
                        // never converted, even if its URL suggests webp.
                        needToConvertWebp = mediaType.subtype.contains("webp")
                    } else {
                        needToConvertWebp = false
                    }
                    val contentLength = body.contentLength()
                    FileOutputStream(tmpFile).use { outputBuf ->
                        var saved = false
                        if (needToConvertWebp) {
                            val bitmap: Bitmap? =
                                BitmapFactory.decodeStream(body.source().peek().inputStream())
                            if (bitmap == null) {
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, "failed to decode webp to bitmap")
                                }
                            } else {
                                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputBuf)
                            }

                            if (saved) {
                                outputBuf.fd.sync()
                                val endTime = System.nanoTime()
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    // The nanoTime difference divided by 1_000_000 gives whole
                                    // milliseconds, e.g. 1_234_567_890 ns logs 1234 ms.
                                    Logger.log(Log.INFO, null, null, "convertWebp to png successfully, HTTP Response in ${(endTime - startTime) / 1_000_000} ms, content-len = $contentLength")
                                }
                                contentType = "image/png"
                            }
                        }
                        // Runs for non-webp bodies and for any webp that failed to convert;
                        // writeAll returns the bytes actually received, which can differ from
                        // contentLength, which is -1 when the server sends none.
                        if (!saved) {
                            val sink = outputBuf.sink().buffer()
                            val totalLen = sink.writeAll(body.source())
                            sink.flush()
                            outputBuf.fd.sync()
                            sink.close()

                            val endTime = System.nanoTime()
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "HTTP Response in ${(endTime - startTime) / 1_000_000} ms, totalLen=$totalLen, content-len = $contentLength")
                            }
                        }
                    }
                }
                // The rename comes after use has closed the body, and the bean carries the final
                // content type, which is image/png after a webp conversion.
                val targetFile = File(targetFilePath)
                tmpFile.renameTo(targetFile)
                handler.onSuccess(ClipImageBean(imageUrl, targetFilePath, contentType))
            } else {
                // Closing releases the connection before the error is reported; the message
                // carries the status code, e.g. 404.
                response.close()
                handler.onError(IOException("HTTP Response code: ${response.code}"))
            }
        } catch (e: Exception) {
            handler.onError(e)
        } finally {
            // 先改名再删除，避免影响下一次下载
            try {
                // Runs on every outcome. A partial .tmp left by a failure is first moved to a name
                // with the current millis appended and then deleted, so the .tmp name is freed at
                // once for the next download to the same target.
                File(tmpFilePath).run {
                    if (exists()) {
                        File(tmpFilePath + "_" + System.currentTimeMillis())
                            .also { deleteFile ->
                                renameTo(deleteFile)
                                deleteFile.delete()
                            }
                    }
                }
            } catch (e: Exception) {
                error { "download:handler error deleting failed file, reason: $e" }
            }
        }
    }

}
