/*
 * Ties an image URL to a file path and optional MIME type.
 */
package com.obnevio.clipper.bean

data class ClipImageBean(
    val url: String,
    val filePath: String,
    val mimeType: String?
)
