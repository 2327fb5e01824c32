/*
 * Resolves a file's MIME type from its name extension through Android's MimeTypeMap.
 */
package com.evernote.android.arch.common.util

import android.webkit.MimeTypeMap
import java.io.File

object SystemMimeTypeResolver : MimeTypeResolver {

    override fun getMimeType(file: File): String {
        // The extension is the text after the last dot, or empty if there is none; an unmapped
        // extension yields null.
        val extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        return extension ?: "application/octet-stream"
    }
}
