package app.util6

import java.io.File

/**
 * Finds the MIME type of a file.
 */
interface MimeTypeSource {
    fun mimeTypeOf(file: File): String
}
