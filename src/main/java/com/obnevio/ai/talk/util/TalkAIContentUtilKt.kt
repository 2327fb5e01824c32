/*
 * Renders Markdown to HTML with commonmark and then rewrites newlines inside each code element as
 * br tags. It also builds short random identifiers by Base64-encoding the 16 bytes of a random
 * UUID with URL-safe character substitutions.
 */
package com.obnevio.ai.talk.util

import android.util.Base64
import org.commonmark.renderer.html.HtmlRenderer
import org.commonmark.parser.Parser as MarkdownParser
import java.nio.ByteBuffer
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern

internal fun markdownToHtml(mdStr: String): String {
    // Create a Parser
    val parser: MarkdownParser = MarkdownParser.Builder().build()
    // Parse the markdown text
    val document = parser.parse(mdStr)
    // Create an HtmlRenderer
    val renderer = HtmlRenderer.Builder().build()
    val html = renderer.render(document)
    // If the code-newline rewrite throws, the plain rendered HTML is returned, so callers still
    // get output.
    return try {
        convertCodeNewlines(html)
    } catch (ignored: Throwable) {
        // fall back to the html without the code line breaks
        html
    }
}

internal fun encodeBase64Url(bs: ByteArray): String {
    val encodeToString = Base64.encodeToString(bs, 3)
    return Pattern.compile("\\+").matcher(
            Pattern.compile("/").matcher(encodeToString).replaceAll("_")
    ).replaceAll("-")
}

internal fun generateRandomId(): String {
    val uuid = UUID.randomUUID()
    // The UUID's high and then low 64 bits are written big-endian into the buffer, and together
    // they fill all 16 bytes.
    val bb = ByteBuffer.wrap(ByteArray(16))
    bb.putLong(uuid.mostSignificantBits)
    bb.putLong(uuid.leastSignificantBits)
    return encodeBase64Url(bb.array()).replace("==".toRegex(), "")
}

private fun convertCodeNewlines(s: String): String {
    // Non-greedy matching with DOT_MATCHES_ALL pairs each opening code tag with its nearest
    // closing tag, even across lines. For example, <code class="k">a\nb</code> becomes <code
    // class="k">a<br/>b</code>.
    val pattern = Regex("<code(?:\\s+[^>]*)?>(.*?)</code>",
            setOf<RegexOption>(RegexOption.DOT_MATCHES_ALL))
    val matcher = pattern.toPattern().matcher(s)
    val sb = StringBuffer()
    while (matcher.find()) {
        val content = matcher.group(1)
        val replaced = content.replace("\n", "<br/>")
        val originalCode = matcher.group(0)
        // The pattern forbids > inside the attributes, so the first > ends the opening tag and the
        // tag is kept as written.
        val end = originalCode.indexOf(">", 0)
        val prefix = originalCode.substring(0, (end + 1))
        val replacement = prefix + replaced + "</code>"
        // quoteReplacement stops a $ or \ in the code text from being read as a group reference.
        matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement))
    }
    matcher.appendTail(sb)
    return sb.toString()
}
