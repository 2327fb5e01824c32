package com.obnevio.ai.assistant

import java.net.URI
import java.util.Locale

/**
 * Normalizes input URLs to valid HTTP/HTTPS strings.
 */
object UrlNormalizer {
    private val SCHEME_PATTERN = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://")

    fun normalizeHttpUrl(raw: String): String? {
        val trimmed = raw.trim()
        val candidate = if (SCHEME_PATTERN.containsMatchIn(trimmed)) {
            trimmed
        } else {
            "https://$trimmed"
        }
        val uri = runCatching { URI(candidate) }.getOrNull() ?: return null
        val scheme = uri.scheme?.lowercase(Locale.US)
        if (scheme != "http" && scheme != "https") {
            return null
        }
        val host = uri.host
        if (host.isNullOrBlank()) {
            return null
        }
        // The checked text is returned as given, not re-serialised from the URI.
        return candidate
    }
}
