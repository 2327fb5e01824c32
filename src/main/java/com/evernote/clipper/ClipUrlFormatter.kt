package com.evernote.clipper

object ClipUrlFormatter {
    @JvmStatic
    fun isHttpUrl(url: String): Boolean {
        // Case-sensitive, unlike the prefix check in extractUrl.
        return url.startsWith("http://") || url.startsWith("https://")
    }

    @JvmStatic
    fun extractUrl(copyText: String): String {
        if (copyText.contains(HTTP_PREFIX_REGEX)) {
            return copyText
        }

        return (if (copyText.startsWith("www.")) "https://$copyText" else copyText).let {
            URL_REGEX.find(it)?.value ?: it
        }
    }

    private val HTTP_PREFIX_REGEX = "^https?:\\/\\/".toRegex(RegexOption.IGNORE_CASE)

    private val URL_REGEX = (
            "https?:\\/\\/[-a-zA-Z0-9+&@#\\/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#\\/%=~_|]")
        .toRegex(RegexOption.IGNORE_CASE)
}
