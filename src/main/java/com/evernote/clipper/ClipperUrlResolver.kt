/*
 * Decides whether clipboard or caller-supplied text holds a web page address worth clipping, then
 * fetches that page with Jsoup and reports the outcome through a listener. Both checks trim and
 * normalise the text with ClipUrlFormatter, accept it only when the http check passes and the
 * Android web URL pattern matches it, and emit the chosen URL on an io thread. Any exception in
 * that step becomes an empty string, which means no clip. The clipboard path then stores the URL,
 * title, preview image and Xiaohongshu flag in companion fields, while the text path hands the
 * title straight to the listener. Every page fetch is cut off after three seconds.
 */
package com.evernote.clipper

import android.annotation.SuppressLint
import android.net.Uri
import android.util.Patterns
import com.evernote.Evernote
import com.evernote.note.composer.GoogleDriveAuth
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.DisplayUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import logging3.Timber as Logger
import org.jsoup.Jsoup

class ClipperUrlResolver {
    /**
     * Runs the URL check on an io thread and, for an accepted URL, loads only the page title.
     * continueOnTitleError decides whether a failed or timed-out load still reports the URL as
     * clippable, with whatever title was read, or reports false.
     */
    private fun checkClipText(clipText: String, continueOnTitleError: Boolean, listener: WebTitleListener) {
        // Empty text is rejected at once on the caller's thread, without any Rx work.
        if (clipText.isEmpty()) {
            listener.onTitleResult(false)
        } else {
            val observable = Observable.create(ObservableOnSubscribe<String> { emitter ->
                var clipTextUrl = ClipUrlFormatter.extractUrl(clipText.trim())
                if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "RemindClipperChecker fuzzyURL = $clipTextUrl")
                var clipUrl = ClipUrlFormatter.isHttpUrl(clipTextUrl)
                if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "RemindClipperChecker isComplianceWebUrl = $clipUrl")
                var isClippingNeeded = false
                val webUrlMather: Matcher = Patterns.WEB_URL.matcher(clipTextUrl)
                // Clip only when the whole text is one web URL that is http(s) and not a Drive
                // link. Pages under /webclipper/android/ get hide=true added to their query when not already present.
                if (webUrlMather.matches() && !GoogleDriveAuth.isDriveUrl(clipTextUrl) && clipUrl) {
                    isClippingNeeded = true
                    if (clipTextUrl.lowercase(Locale.getDefault()).contains("/webclipper/android/") && !clipTextUrl.contains("hide=true")) {
                        clipTextUrl += if (clipTextUrl.contains('?')) "&hide=true" else "?hide=true"
                    }
                } else if (clipText.length < 280 && webUrlMather.find() && clipUrl) {
                    isClippingNeeded = true
                    clipTextUrl = webUrlMather.group()
                }
                if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "isClippingNeeded = $isClippingNeeded")
                // A rejection calls the listener from inside the source and emits nothing, so the
                // subscriber below never runs for it.
                if (!isClippingNeeded) {
                    listener.onTitleResult(false)
                } else {
                    emitter.onNext(clipTextUrl)
                    emitter.onComplete()
                }
            })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .onErrorReturn { error: Throwable ->
                    if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "RemindClipperChecker checkClipboard error = $error")
                    error.printStackTrace()
                    ""
                }
            observable.subscribe { webUrl ->
                if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "RemindClipperChecker checkClipboard success")
                if (webUrl.isEmpty()) {
                    listener.onTitleResult(false)
                } else {
                    if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "RemindClipperChecker parseWebTitleAndIcon articleUrl $webUrl")
                    // The title sits in a shared holder so the fetch, which writes on an io
                    // thread, and the callbacks, which read on the main thread, see the same
                    // value. It stays empty until the page parses.
                    val webTitle = Ref.ObjectRef<String>()
                    webTitle.element = ""
                    val onSuccess: (Unit) -> Unit = WebTitleSuccessCallback(listener, webTitle, webUrl)
                    val onFailure: (Throwable) -> Unit = WebTitleFailureCallback(continueOnTitleError, listener, webTitle, webUrl)
                    Observable.create(ObservableOnSubscribe<Unit> { emitter ->
                        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                            listener.onTitleResult(true, webTitle.element, webUrl)
                            emitter.onComplete()
                        } else {
                            // Jsoup's read timeout is 3000 ms. The Rx timeout below also fails the
                            // stream after three seconds, which routes to the failure callback.
                            webTitle.element = Jsoup.parse(URL(webUrl), 3000).title()
                            emitter.onNext(Unit)
                            emitter.onComplete()
                        }
                    })
                        .timeout(3, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onSuccess, onFailure)
                }
            }
        }
    }

    fun checkText(clipText: String, listener: WebTitleListener) {
        checkClipText(clipText, false, listener)
    }

    fun checkTextContinueOnTitleError(clipText: String, listener: WebTitleListener) {
        checkClipText(clipText, true, listener)
    }
    interface ClipCheckListener {
        fun onResult(isReadyClip: Boolean = true)
    }

    interface WebTitleListener {
        fun onTitleResult(isReadyClip: Boolean = true, webTitle: String = "", webUrl: String = "")
    }

    /**
     * Reads the first item of the primary clip as text; a missing clip or any exception gives an
     * empty string and a false result. An accepted URL goes to parseWebTitleAndIcon, which fills
     * the companion fields before reporting.
     */
    @SuppressLint("CheckResult")
    fun checkClipboard(listener: ClipCheckListener) {
        val clip = try {
            DisplayUtil.getClipboardManager(Evernote.getAppContext())?.takeIf { it.hasPrimaryClip() }?.primaryClip?.getItemAt(0)?.text?.toString()
                ?: ""
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }
        if (clip.isEmpty()) {
            listener.onResult(false)
            return
        }

        Observable.create(ObservableOnSubscribe<String> { emitter ->
            articleUrl = ""
            pageTitle = ""
            pageImage = ""
            isXhsWebsite = false
            var clipTextUrl = ClipUrlFormatter.extractUrl(clip.trim())
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "RemindClipperChecker fuzzyURL = $clipTextUrl")
            var clipUrl = ClipUrlFormatter.isHttpUrl(clipTextUrl)
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "RemindClipperChecker isComplianceWebUrl = $clipUrl")
            var isClippingNeeded = false
            val webUrlMather: Matcher = Patterns.WEB_URL.matcher(clipTextUrl)
            if (webUrlMather.matches() && !GoogleDriveAuth.isDriveUrl(clipTextUrl) && clipUrl) {
                isClippingNeeded = true
                if (clipTextUrl.lowercase(Locale.getDefault()).contains("/webclipper/android/") && !clipTextUrl.contains("hide=true")) {
                    clipTextUrl += if (clipTextUrl.contains('?')) "&hide=true" else "?hide=true"
                }
            } else if (clip.length < 280 && webUrlMather.find() && clipUrl) {
                isClippingNeeded = true
                clipTextUrl = webUrlMather.group()
            }
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "isClippingNeeded = $isClippingNeeded")
            if (!isClippingNeeded) {
                listener.onResult(false)
            } else {
                emitter.onNext(clipTextUrl)
                emitter.onComplete()
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .onErrorReturn { error: Throwable ->
                if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "RemindClipperChecker checkClipboard error = $error")
                error.printStackTrace()
                ""
            }
            .subscribe {
                if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "RemindClipperChecker checkClipboard success")
                parseWebTitleAndIcon(it, listener)
            }
    }

    /**
     * Loads the page once and derives the Xiaohongshu flag, the title and a preview image from it
     * into the companion fields. onResult() with no argument reports true.
     */
    private fun parseWebTitleAndIcon(clipUrl: String, listener: ClipCheckListener) {
        if (clipUrl.isEmpty()) {
            listener.onResult(false)
        } else {
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "RemindClipperChecker parseWebTitleAndIcon articleUrl $clipUrl")
            // articleUrl is set before the fetch, so it holds the URL even when the page fails to
            // load or the device is offline.
            articleUrl = clipUrl
            Observable.create(ObservableOnSubscribe<Unit> { emitter ->
                if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                    // Offline still counts as ready, with the title and image left empty from the
                    // reset in checkClipboard.
                    listener.onResult()
                    emitter.onComplete()
                } else {
                    val doc = Jsoup.parse(URL(clipUrl), 3000)
                    val host = Uri.parse(clipUrl)?.host
                    // Xiaohongshu pages without a video are treated specially
                    isXhsWebsite = (host?.contains("xhslink.com") == true || host?.contains("xiaohongshu.com") == true) &&
                            doc.getElementsByTag("video").size == 0
                    if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "RemindClipperChecker isXhsWebsite = $isXhsWebsite")

                    // Title errors are swallowed. An empty title element falls back to the
                    // og:title meta content.
                    runCatching {
                        pageTitle = doc.title()
                        if (pageTitle.isEmpty()) {
                            val titleElementList = doc.head().getElementsByAttributeValue("property", "og:title")
                            if (titleElementList.size > 0 && titleElementList[0] != null) {
                                pageTitle = titleElementList[0]?.attr("content")?.trim() ?: ""
                            }
                        }
                    }

                    var imageUrl = ""
                    // Picks the first body img whose absolute src is not empty, then forces it
                    // into an https URL.
                    runCatching {
                        val imgElementList = doc.body().getElementsByTag("img")
                        val firstImageUrl = if (imgElementList.size > 0) {
                            val imgUrlList = ArrayList<String>()
                            imgElementList.forEach { element ->
                                element.attr("abs:src").trim().takeIf { it.isNotEmpty() }?.run { imgUrlList.add(this) }
                            }
                            if (imgUrlList.size > 0) imgUrlList[0] else ""
                        } else {
                            ""
                        }
                        if (firstImageUrl.isNotEmpty()) {
                            // host part of the article url, used to complete relative image paths
                            val regEx = "(?<=//|)((\\w)+\\.)+\\w+"
                            val p: Pattern = Pattern.compile(regEx)
                            val m: Matcher = p.matcher(clipUrl)
                            var subLinkUrl = ""
                            if (m.find()) {
                                subLinkUrl = m.group()
                            }
                            imageUrl = if (!firstImageUrl.contains(subLinkUrl) && !firstImageUrl.startsWith("//") && !firstImageUrl.startsWith("http")) {
                                "$subLinkUrl/$firstImageUrl"
                            } else {
                                firstImageUrl
                            }
                            if (!imageUrl.startsWith("http")) {
                                imageUrl = if (imageUrl.startsWith("//")) "https:$imageUrl" else "https://$imageUrl"
                            }
                        } else {
                            imageUrl = firstImageUrl
                        }

                        // When the chosen image URL is the article URL itself, the og:image meta
                        // content is used instead.
                        if (imageUrl == clipUrl) {
                            val titleElementList = doc.getElementsByAttributeValue("property", "og:image")
                            if (titleElementList.size > 0 && titleElementList[0] != null) {
                                imageUrl = titleElementList[0]?.attr("content")?.trim() ?: ""
                            }
                        }
                    }
                    // Image errors are swallowed, so pageImage may be empty even when the page
                    // loaded.
                    pageImage = imageUrl
                    emitter.onNext(Unit)
                    emitter.onComplete()
                }

            })
                .timeout(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ listener.onResult() }, { listener.onResult(false) })
        }
    }

    /**
     * Results of the latest checkClipboard call, shared by every instance and written on an io
     * thread; read them after onResult has reported. isXhsWebsite can be set only from inside this
     * class.
     */
    companion object {
        var articleUrl = ""
        var pageTitle = ""
        var pageImage = ""
        var isXhsWebsite = false
            private set
    }


}
