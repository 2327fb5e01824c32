package links

import android.net.Uri

/** Reading links the app is opened with. */
object UriUtils {

    /**
     * The value of the query parameter [name], or null when the link has none. An opaque link (mailto:, tel:)
     * has no query parameters: Uri.getQueryParameter would throw for it, this gives null.
     */
    @JvmStatic
    fun getQueryParameter(uri: Uri?, name: String): String? {
        if (uri == null || !uri.isHierarchical) {
            return null
        }
        return uri.getQueryParameter(name)
    }
}
