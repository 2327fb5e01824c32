/*
 * Maps a file to a MIME type string; SystemMimeTypeResolver is an implementation.
 */
package com.evernote.android.arch.common.util

import java.io.File

interface MimeTypeResolver {
    fun getMimeType(file: File): String
}
