/*
 * Represents plain shared text, which has no attachments. The name is the text with links removed,
 * and the first valid link found becomes the article url. When that url is set, the markup shows
 * only the link; otherwise it shows the escaped text. bindCallback must call buildFileName before
 * buildHtml for the url to be used.
 */
package com.obnevio.honorCollect.resource

import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import com.evernote.note.composer.draft.DraftResource
import com.obnevio.honorCollect.model.MaterialWrapper
import enml.EnmlSnippetParser
import logging3.Timber as Logger
import java.net.MalformedURLException
import java.net.URL

class TextResource(
        material: MaterialWrapper) : MaterialResourceBase(material) {
    private var articleUrl: String? = null
    private val maxNameLength = 15

    // Name from the text without links; the first valid link becomes the article url
    override fun buildFileName(): String? {
        val text= getTextContent()?.replace(Regex("https?://\\S+")," ")?.trim()
        val name = text?.take(maxNameLength)
        if (getTextContent().isNotEmpty()) {
            // Only the first WEB_URL match is tried. URL requires a scheme, so a match like
            // "a.com" throws and leaves articleUrl null.
            Patterns.WEB_URL.matcher(getTextContent())?.run {
                if (find()) {
                    val url = this.group()
                    try {
                        URL(url)
                        articleUrl = url
                    } catch (e: MalformedURLException) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(
                                Log.INFO, null, null,
                                "[HonorCollect] text fetchFileName() the URL is not valid"
                            )
                        }
                    }
                }
            }
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(
                Log.INFO, null, null,
                "[HonorCollect] text fetchFileName() fileName=$name,articleUrl=$articleUrl"
            )
        }
        return name
    }

    /**
     * Always null, so getResources calls this again on each access.
     */
    override fun buildResources(): List<DraftResource>? {
        return null
    }

    override fun buildHtml(): String? {
        val content = StringBuilder()
        // When a link was found, the rest of the text is left out of the markup. The url is
        // HTML-encoded for both the href and the visible text.
        val htmlContent = if (!articleUrl.isNullOrEmpty()) {
            val url = TextUtils.htmlEncode(articleUrl.orEmpty())
            val prefixTag = "原文链接：<br/><a href=\""
            val middleTag = "\">"
            val suffixTag = "</a>"
            "$prefixTag$url$middleTag$url$suffixTag"
        } else {
            EnmlSnippetParser.escapeText(getTextContent(), true)
        }
        appendTimeOffset(content)
        val prefixTag = "<div>"
        val suffixTag = "</div>"
        content.append(prefixTag).append(htmlContent).append(suffixTag)

        return content.toString()
    }
}
