/*
 * Turns a highlight (CyriLinExtractData) into note HTML: one highlighted div per content line,
 * then an empty div for the user's own text, then a blank line. Each div carries a --en-summary
 * style value holding a Base64-encoded JSON entry, and one random guid per call ties all these
 * entries together.
 */
@file:JvmName("SummaryHtmlBuilder")

package app.cyrilin

import com.evernote.Evernote
import com.evernote.util.Base64Util
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import org.jsoup.internal.StringUtil

/*
 * 根据划线信息片段编辑区构建元素信息
 */

/**
 * 根据Base64Util.encodeBase64()编码的元素字段
 */
private fun buildSummaryEntry(
    data: CyriLinExtractData,
    tag: String, guid: String
): String {
    // pageNum is written only for a non-empty numeric page, so page "12" gives
    // {"bookFragment":{"pageNum":"12","time":"…","guid":"…"}} and a page of "iv" drops pageNum.
    val entry = "{\"" + tag + "\":" +
            (if (!data.page.isNullOrEmpty() && StringUtil.isNumeric(data.page)) {
                "{\"pageNum\":\"" + data.page + "\"," +
                        "\"time\":\"" + CyriLinRepository.formatTimestamp(data.time) + "\"," +
                        "\"guid\":\"" + guid + "\"}"
            } else {
                "{\"time\":\"" + CyriLinRepository.formatTimestamp(data.time) + "\"," +
                        "\"guid\":\"" + guid + "\"}"
            }) +
            "}"
    // A null encoding result becomes an empty string, which leaves an empty --en-summary value.
    return Base64Util.encodeBase64(entry) ?: ""
}

/**
 * & is replaced first, so the ampersands inside the &lt; and &gt; it inserts are not escaped
 * again.
 */
private fun escapeMarkup(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

/**
 * 构建划线内容的HTML
 */
fun CyriLinExtractData.buildSummaryHtml(): String {
    return StringBuffer().apply {
        // Generated once per call, so every fragment entry and the userExperience entry share the
        // same guid.
        val extractGuid = Evernote.randomUuid()
        // lines() splits on \n, \r\n and \r, and empty content still yields one empty line, so at
        // least one fragment div is emitted.
        this@buildSummaryHtml.content.lines().forEach { line ->
            append("<div style=\"--en-summary:")
            append(buildSummaryEntry(this@buildSummaryHtml, "bookFragment", extractGuid))
            append(";\">")
            append("<span style=\"background-color: ${this@buildSummaryHtml.toHexColor()};\">")
            append(escapeMarkup(line))
            append("</span>")
            append("</div>")
        }
        append("<div style=\"--en-summary:")
        append(buildSummaryEntry(this@buildSummaryHtml, "userExperience", extractGuid))
        append(";\">")
        append("</div>")
        append("<div>")
        append("<br />")
        append("</div>")
    }.toString()
}
