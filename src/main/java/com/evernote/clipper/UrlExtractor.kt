/*
 * Decides whether clipboard text holds a URL. If it does, the URL is emitted for UrlClipper to
 * fetch; if not, the listener is told it finished and nothing is emitted. The shared page fields
 * are cleared first, so data from an earlier page is never paired with the new text.
 */
package com.evernote.clipper

import android.util.Patterns
import com.evernote.note.composer.GoogleDriveAuth
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.Locale

/**
 * UrlExtractor filter out the url from clipboard content.
 */
internal class UrlExtractor(
    private val text: String,
    private val listener: UrlClipper.ResultListener
) :
    ObservableOnSubscribe<String> {

    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<String>) {
        UrlClipper.webUrl = ""
        UrlClipper.webTitle = ""
        UrlClipper.webIconUrl = ""

        val urlMatcher = Patterns.WEB_URL.matcher(text)
        var url: String? = null
        var isClippingNeeded = false
        if (urlMatcher.matches() && !GoogleDriveAuth.isDriveUrl(text)) {
            // 如果整个是url，则直接使用
            url = text
            // hide=true is added once, joined with & when a query exists:
            // .../webclipper/android/p?a=1 becomes .../p?a=1&hide=true.
            if (url.lowercase(Locale.getDefault()).contains("/webclipper/android/") && !url.contains("hide=true")) {
                //如果是/webclipper/android/链接，则最后加上hide=true标识
                url += if (url.contains('?')) "&hide=true" else "?hide=true"
            }
            isClippingNeeded = true
        } else if (text.length < 280 && urlMatcher.find()) {
            // 如果text里有url的话，则提取该url
            url = urlMatcher.group()
            isClippingNeeded = true
        }

        val log = logging3.Timber
        if (log.isLoggable(4, null)) {
            log.log(4, null, null, "isClippingNeeded = $isClippingNeeded")
        }
        if (!isClippingNeeded) {
            listener.onFinished()
            return
        }
        // url is always set when isClippingNeeded is true, so the non-null assertion holds.
        emitter.onNext(url!!)
        emitter.onComplete()
    }
}
