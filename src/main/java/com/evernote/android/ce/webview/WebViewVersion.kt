/*
 * Holds a version string and its parsed major number. Equality and hashing cover both values, and
 * empty() returns one shared instance.
 */
package com.evernote.android.ce.webview

class WebViewVersion(val version: String, private val majorVersion: Int) {
    val isSupported: Boolean
        get() = majorVersion >= 46 || majorVersion == 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebViewVersion) return false

        if (version != other.version) return false
        if (majorVersion != other.majorVersion) return false

        return true
    }

    override fun hashCode(): Int {
        var result = version.hashCode()
        result = 31 * result + majorVersion
        return result
    }

    override fun toString(): String {
        return "WebViewVersion(version=$version, majorVersion=$majorVersion)"
    }

    companion object {
        private val EMPTY = WebViewVersion("", 0)

        @JvmStatic
        fun empty(): WebViewVersion {
            return EMPTY
        }
    }
}
