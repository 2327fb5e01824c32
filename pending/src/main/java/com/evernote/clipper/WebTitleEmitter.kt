/*
 * Fetches a web page and writes its title into a shared Ref, so the caller can read it once the
 * Observable has emitted Unit and completed. If the network is unreachable, the listener is told
 * false and nothing is emitted.
 */
package com.evernote.clipper

import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import java.net.URL
import kotlin.jvm.internal.Ref

class WebTitleEmitter(
    @JvmField val listener: ClipperUrlResolver.WebTitleListener,
    @JvmField val webUrl: String,
    @JvmField val this_: ClipperUrlResolver,
    @JvmField val webTitle: Ref.ObjectRef<String>
) : ObservableOnSubscribe<Unit> {
    override fun subscribe(emitter: ObservableEmitter<Unit>) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            listener.onTitleResult(false)
        } else {
            // Fetches and parses with a 3000 ms timeout; an exception here is outside runCatching
            // and leaves subscribe.
            val document = Jsoup.parse(URL(webUrl), 3000)
            // A failure while reading the title is swallowed, and Unit is still emitted with
            // whatever webTitle holds by then.
            runCatching {
                val title = document.title()
                webTitle.element = title
                if (title.length == 0) {
                    // fall back to the Open Graph title
                    val elementsByAttributeValue =
                        document.head().getElementsByAttributeValue("property", "og:title")
                    if (elementsByAttributeValue.size > 0) {
                        val element: Element? = elementsByAttributeValue[0]
                        if (element != null) {
                            webTitle.element = element.attr("content").trim()
                        }
                    }
                }
            }
            emitter.onNext(Unit)
            emitter.onComplete()
        }
    }
}
