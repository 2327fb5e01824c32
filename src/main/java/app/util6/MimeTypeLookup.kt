/*
 * Guesses a file's MIME type from its extension, falling back to application/octet-stream when
 * Android's map knows none.
 */
package app.util6

import android.webkit.MimeTypeMap
import java.io.File

object MimeTypeLookup : MimeTypeSource {
    override fun mimeTypeOf(file: File): String {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "application/octet-stream"
    }
}
