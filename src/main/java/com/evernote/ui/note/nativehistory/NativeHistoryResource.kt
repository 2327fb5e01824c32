/*
 * Holds one history attachment's hash, MIME type, optional file name, byte length and local file.
 */
package com.evernote.ui.note.nativehistory

import java.io.File

data class NativeHistoryResource(
    val hash: String,
    val mime: String,
    val fileName: String?,
    val length: Long,
    val file: File,
)
