package com.evernote.task.paywall

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Emits the addresses of the remote style sheets that a page's source code links
 * (`<link rel="stylesheet" href="...">`), each once and in page order, as written in the page
 * (relative ones are resolved by the caller).
 */
class StyleSheetUrlsSource(private val sourceCode: String) : SingleOnSubscribe<Set<String>> {

    override fun subscribe(emitter: SingleEmitter<Set<String>>) {
        val urls = LinkedHashSet<String>()
        for (tag in LINK_TAG.findAll(sourceCode)) {
            if (!STYLESHEET_REL.containsMatchIn(tag.value)) continue
            val href = HREF.find(tag.value)?.let { it.groupValues[1].ifEmpty { it.groupValues[2] } }
            if (!href.isNullOrBlank()) {
                urls.add(href.trim())
            }
        }
        emitter.onSuccess(urls)
    }

    private companion object {
        val LINK_TAG = Regex("<link\\b[^>]*>", RegexOption.IGNORE_CASE)
        val STYLESHEET_REL = Regex("\\brel\\s*=\\s*[\"']?[^\"'>]*\\bstylesheet\\b", RegexOption.IGNORE_CASE)
        val HREF = Regex("\\bhref\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')", RegexOption.IGNORE_CASE)
    }
}
