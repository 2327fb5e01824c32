/*
 * Feeds an RxJava Observable from one of two sources set by the constructor used. Clip text has a
 * single web URL picked from it, which is emitted before completing. A BookmarkFetcher and an id
 * are instead handed to BookmarkFetcher.emitMetadata along with the emitter. The kind field picks
 * the branch in subscribe, and text and target hold that branch's inputs. When the clip text
 * yields no usable URL, only the WebTitleListener hears about it, with false.
 */
package com.evernote.clipper

import android.util.Patterns
import com.evernote.note.composer.GoogleDriveAuth
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as Logger
import mitano.BookmarkFetcher
import java.util.Locale

class ClipTextUrlEmitter : ObservableOnSubscribe<String> {
    /**
     * 0 from the clip-text constructor and 1 from the BookmarkFetcher one; any value but 0 takes
     * the BookmarkFetcher branch.
     */
    @JvmField val kind: Int
    @JvmField val text: String
    /**
     * A WebTitleListener when kind is 0, a BookmarkFetcher otherwise; subscribe casts it back
     * according to kind.
     */
    @JvmField val target: Any

    constructor(clipText: String, listener: ClipperUrlResolver.WebTitleListener) {
        kind = 0
        text = clipText
        target = listener
    }

    constructor(breadcrumbs: BookmarkFetcher, thumbnailId: String) {
        kind = 1
        target = breadcrumbs
        text = thumbnailId
    }

    override fun subscribe(emitter: ObservableEmitter<String>) {
        when (kind) {
            0 -> {
                val clipText = text
                val listener = target as ClipperUrlResolver.WebTitleListener
                // The candidate comes from the trimmed text, but the 280-character limit below is
                // checked on the untrimmed clipText.
                var fuzzyURL = ClipUrlFormatter.extractUrl(clipText.trim())
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RemindClipperChecker fuzzyURL = $fuzzyURL")
                }
                val isComplianceWebUrl = ClipUrlFormatter.isHttpUrl(fuzzyURL)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4,
                        null,
                        null,
                        "RemindClipperChecker isComplianceWebUrl = $isComplianceWebUrl"
                    )
                }
                val matcher = Patterns.WEB_URL.matcher(fuzzyURL)
                val isClippingNeeded: Boolean =
                    if (matcher.matches() && !GoogleDriveAuth.isDriveUrl(fuzzyURL) && isComplianceWebUrl) {
                        val str = fuzzyURL.lowercase(Locale.getDefault())
                        if (str.contains("/webclipper/android/") && !fuzzyURL.contains("hide=true")) {
                            fuzzyURL += if (fuzzyURL.contains('?')) "&hide=true" else "?hide=true"
                        }
                        true
                    } else if (clipText.length < 280 && matcher.find() && isComplianceWebUrl) {
                        fuzzyURL = matcher.group()
                        true
                    } else {
                        fuzzyURL = ""
                        false
                    }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "isClippingNeeded = $isClippingNeeded")
                }
                if (!isClippingNeeded) {
                    // On rejection the emitter gets neither an item nor completion.
                    listener.onTitleResult(false)
                } else {
                    emitter.onNext(fuzzyURL)
                    emitter.onComplete()
                }
            }
            else -> {
                val breadcrumbs = target as BookmarkFetcher
                val thumbnailId = text
                BookmarkFetcher.emitMetadata(breadcrumbs, thumbnailId, emitter)
            }
        }
    }
}
