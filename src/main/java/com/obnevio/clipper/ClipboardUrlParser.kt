package com.obnevio.clipper

import android.content.ClipboardManager
import java.net.URI

/**
 * 提取剪切板中的 URL
 */
object ClipboardUrlParser {

    private val URL_PATTERN = Regex(
        """(?i)(?:https?://|www\.)[^\s<>"']+"""
    )

    // closing bracket -> matching opening bracket
    private val BRACKET_PAIRS = mapOf(
        ')' to '(',
        '）' to '（',
        ']' to '[',
        '】' to '【',
        '}' to '{'
    )

    @JvmStatic
    fun extractUrlFromClipboard(clipboardManager: ClipboardManager?): ClipUrlResult {
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
            return ClipUrlResult.Empty
        }
        val clipData = clipboardManager.primaryClip ?: return ClipUrlResult.Empty
        if (clipData.itemCount == 0) {
            return ClipUrlResult.Empty
        }
        var hasAnyItem = false
        for (index in 0 until clipData.itemCount) {
            val item = clipData.getItemAt(index) ?: continue
            val candidates = buildList {
                item.text?.toString()?.takeIf { it.isNotBlank() }?.let(::add)
                item.htmlText?.takeIf { it.isNotBlank() }?.let(::add)
                item.uri?.toString()?.takeIf { it.isNotBlank() }?.let(::add)
                item.intent?.dataString?.takeIf { it.isNotBlank() }?.let(::add)
            }
            // An item holding only a URI or an intent still counts as content, so NoUrl rather
            // than Empty is returned even when all its strings are blank.
            if (candidates.isNotEmpty() || item.uri != null || item.intent != null) {
                hasAnyItem = true
            }
            for (candidate in candidates) {
                val text = candidate.trim()
                var raw: String? = null
                if (text.isNotEmpty()) {
                    val value = URL_PATTERN.find(text)?.value
                    if (value != null) {
                        var end = when {
                            value.startsWith("https://", ignoreCase = true) -> 8
                            value.startsWith("http://", ignoreCase = true) -> 7
                            else -> 0
                        }
                        while (end < value.length) {
                            // Another scheme glued on starts a new URL, unless it follows a URL delimiter
                            val startsAnotherUrl = end > 0 &&
                                (value.regionMatches(end, "https://", 0, 8, ignoreCase = true) ||
                                    value.regionMatches(end, "http://", 0, 7, ignoreCase = true)) &&
                                value[end - 1] !in "=/?&:#"
                            if (startsAnotherUrl) {
                                break
                            }
                            val ch = value[end]
                            if (ch !in '!'..'~' || ch == '<' || ch == '>' || ch == '"' || ch == '\'') {
                                break
                            }
                            end++
                        }
                        raw = trimTrailingPunctuation(value.substring(0, end))
                    }
                }
                if (raw != null) {
                    return ClipUrlResult.Url(raw)
                }
            }
        }
        return if (hasAnyItem) ClipUrlResult.NoUrl else ClipUrlResult.Empty
    }

    @JvmStatic
    fun extractUrl(sequence: CharSequence): String? {
        val trimmed = sequence.toString().trim()
        if (trimmed.isEmpty()) return null
        // matchEntire requires the trimmed input to be a URL alone, so any surrounding text gives
        // null.
        val matchResult = URL_PATTERN.matchEntire(trimmed) ?: return null
        return trimTrailingPunctuation(matchResult.value)
    }

    private fun trimTrailingPunctuation(url: String): String? {
        var end = url.length
        while (end > 0) {
            val ch = url[end - 1]
            val shouldTrim = when {
                ch in ".,;，。；！!" -> true
                BRACKET_PAIRS.containsKey(ch) -> {
                    val closing = ch
                    val opening = BRACKET_PAIRS.getValue(ch)
                    val prefix = url.substring(0, end)
                    val openingCount = prefix.count { it == opening }
                    val closingCount = prefix.count { it == closing }
                    openingCount < closingCount
                }
                else -> false
            }
            if (shouldTrim) {
                end -= 1
            } else {
                break
            }
        }
        var result = url.substring(0, end)
        if (result.startsWith("www.", ignoreCase = true)) {
            result = "https://$result"
        }
        val isValid = runCatching {
            val uri = URI(result)
            val scheme = uri.scheme
            (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)) &&
                !uri.host.isNullOrBlank()
        }.getOrDefault(false)
        // Returns null when the URI cannot be parsed or lacks an http(s) scheme or a host.
        return if (isValid) result else null
    }

    sealed class ClipUrlResult {
        object Empty : ClipUrlResult()
        object NoUrl : ClipUrlResult()
        data class Url(val value: String) : ClipUrlResult()
    }
}
