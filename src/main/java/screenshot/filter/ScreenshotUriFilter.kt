/*
 * A predicate on URIs. It resolves the URI's name and answers true when the name can't be resolved
 * or equals a screenshot keyword.
 */
package screenshot.filter

import android.net.Uri
import com.evernote.android.media.processor.UriNameResolver

class ScreenshotUriFilter constructor(
        private val processor: UriNameResolver
) : (Uri) -> Boolean {
    override fun invoke(uri: Uri): Boolean {
        val screenshotName = processor.resolveName(uri)
        return when {
            // A null name counts as a match. Otherwise the whole name must equal a keyword, so
            // "SCREEN_SHOT" matches but "screenshot.png" does not.
            screenshotName == null -> true
            else -> return ScreenshotKeywords.keywords.any { screenshotName.equals(it, ignoreCase = true) }
        }
    }
}
