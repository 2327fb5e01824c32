/*
 * Classifies a file-extension string as image, document or audio by matching it, ignoring case,
 * against the names of enum constants. Each check scans its enum in order and returns on the first
 * match. isSupportedType tries image, then document, then audio, and is true if any of them
 * matches.
 */
package com.obnevio.library.types

object MimeTypeUtils {
    enum class ImageType {
        JPG, BMP, GIF, PNG, JPEG
    }

    enum class DocumentType {
        DOC, TXT, TEXT, PPT, PAGES, DOT, XLS, KEY, PDF, NUMBERS
    }

    enum class AudioType {
        MP3, WAV, MPEG, MPEG4, AMR, M4A
    }

    @JvmStatic
    fun isImageType(source: String): Boolean {
        // A match needs the whole string to equal a constant name, ignoring case: "Jpeg" matches
        // JPEG, but ".jpg" and "image/jpeg" do not.
        ImageType.values().forEach {
            if (source.equals(it.name, ignoreCase = true)) return true
        }
        return false
    }

    @JvmStatic
    fun isDocumentType(source: String): Boolean {
        DocumentType.values().forEach {
            if (source.equals(it.name, ignoreCase = true)) return true
        }
        return false
    }

    @JvmStatic
    fun isAudioType(source: String): Boolean {
        AudioType.values().forEach {
            if (source.equals(it.name, ignoreCase = true)) return true
        }
        return false
    }

    /**
     * Adding a constant to any of the three enums extends support without changing this method.
     */
    @JvmStatic
    fun isSupportedType(source: String): Boolean {
        if (isImageType(source)) return true
        if (isDocumentType(source)) return true
        if (isAudioType(source)) return true
        return false
    }
}
