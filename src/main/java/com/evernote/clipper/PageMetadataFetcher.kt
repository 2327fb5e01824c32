/*
 * Downloads and parses the clipboard page with Jsoup, stores its title and one image URL in
 * UrlClipper's shared fields, then emits one Unit and completes. It runs on an io thread under a
 * three-second timeout. An exception from the download reaches the subscriber's error path.
 * Failures while reading the title or the image are each swallowed by runCatching, so the fields
 * keep what was set before the failure.
 */
package com.evernote.clipper

import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.IOException
import java.net.URL
import java.util.regex.Pattern

internal class PageMetadataFetcher(
    private val owner: UrlClipper,
    private val listener: UrlClipper.ResultListener,
    private val url: String
) : ObservableOnSubscribe<Unit> {

    @Throws(IOException::class)
    override fun subscribe(e: ObservableEmitter<Unit>) {
        // With no network, it reports finished right away and emits nothing.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            // only fetch url info when network is available
            listener.onFinished()
            return
        }
        // Reads the page from the shared webUrl, which fetchUrlInfo sets just before subscribing,
        // with a 3000 ms timeout.
        val doc: Document = Jsoup.parse(URL(UrlClipper.webUrl), 3000)
        runCatching {
            UrlClipper.webTitle = doc.title()

            // When the title tag is empty, the content of the og:title meta is used instead.
            if (UrlClipper.webTitle.isEmpty()) {
                val headElement = doc.head()
                val elements = headElement.getElementsByAttributeValue("property", "og:title")
                if (elements.size > 0) {
                    val ele = elements[0]
                    ele?.let {
                        val content = it.attr("content").trim()
                        UrlClipper.webTitle = content
                    }
                }
            }
        }

        var iconUrl = ""
        runCatching {
            val body = doc.body()
            val srcElements = body.getElementsByTag("img")
            if (srcElements.size > 0) {
                val urlList = ArrayList<String>()
                for (element in srcElements) {
                    // abs:src resolves each src against the page address; images that resolve to
                    // nothing are skipped, and the first one left is used.
                    val src = element.attr("abs:src").trim()
                    if (src.isNotEmpty()) {
                        urlList.add(src)
                    }
                }
                iconUrl = if (urlList.size > 0) urlList[0] else ""
            }

            if (iconUrl.isNotEmpty()) {
                //url修补为完整链接
                val m = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+").matcher(url)
                var domain = ""
                if (m.find()) {
                    domain = m.group()
                }
                if (!iconUrl.contains(domain)
                    && !iconUrl.startsWith("//")
                    && !iconUrl.startsWith("http")
                ) {
                    iconUrl = "$domain/$iconUrl"
                }
                if (!iconUrl.startsWith("http")) {
                    iconUrl = if (iconUrl.startsWith("//")) {
                        "https:$iconUrl"
                    } else {
                        "https://$iconUrl"
                    }
                }
            }
        }

        runCatching {
            /**
             * 当图片链接与网页链接相同时，则获取
             * <meta property="og:image" content="XXXXXXXXXXXXX">
             */
            if (iconUrl == UrlClipper.webUrl) {
                // When the chosen image URL is the page URL itself, the og:image meta content is
                // used instead.
                val header = doc.getElementsByAttributeValue("property", "og:image")
                if (header.size > 0) {
                    val item = header[0]
                    item?.let {
                        iconUrl = it.attr("content").trim()
                    }
                }
            }
        }

        UrlClipper.webIconUrl = iconUrl

        e.onNext(Unit)
        e.onComplete()
    }
}
