/*
 * Reads the clipboard, finds a URL in its text and fetches that page's metadata, keeping the
 * results in the companion's webUrl, webTitle and webIconUrl for other code to read.
 * checkClipboard passes the text to UrlExtractor on an io thread and sends any URL to
 * fetchUrlInfo. fetchUrlInfo runs PageMetadataFetcher with a three-second timeout and delivers the
 * result on the main thread. Callers learn the attempt is over through ResultListener.onFinished,
 * whether or not a URL was found.
 */
package com.evernote.clipper

import com.evernote.Evernote
import com.evernote.util.DisplayUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class UrlClipper {

    fun checkClipboard(listener: ResultListener) {
        var clipText = ""
        try {
            val manager = DisplayUtil.getClipboardManager(
                Evernote.getAppContext()
            )
            if (manager != null && manager.hasPrimaryClip()) {
                val primaryClip = manager.primaryClip
                if (primaryClip != null) {
                    // Only the first clip item is read; an item without text gives an empty
                    // string.
                    clipText = primaryClip.getItemAt(0).text?.toString() ?: ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val log = logging3.Timber
        if (log.isLoggable(4, null)) {
            log.log(4, null, null, "clipText = $clipText")
        }
        // Empty clipboard text finishes at once, without starting any background work.
        if (clipText.isEmpty()) {
            listener.onFinished()
            return
        }
        // An extractor error becomes an empty URL, which fetchUrlInfo treats as nothing found.
        Observable.create(UrlExtractor(clipText, listener))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .onErrorReturn(EmptyOnError())
            .subscribe(
                { url -> fetchUrlInfo(this@UrlClipper, url, listener) },
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    interface ResultListener {
        fun onFinished()
    }

    companion object {

        var webUrl = ""
        var webTitle = ""
        var webIconUrl = ""

        private fun fetchUrlInfo(
            fetcher: UrlClipper,
            url: String,
            listener: ResultListener
        ) {
            // This still runs on an io thread, so in the empty case onFinished is called there,
            // not on the main thread.
            if (url.isEmpty()) {
                webUrl = ""
                webTitle = ""
                webIconUrl = ""
                listener.onFinished()
                return
            }
            // Set before subscribing because PageMetadataFetcher reads the page address from
            // webUrl.
            webUrl = url
            Observable.create(PageMetadataFetcher(fetcher, listener, url))
                .timeout(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    SuccessNotifier(listener),
                    ErrorNotifier(listener),
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        }
    }
}
