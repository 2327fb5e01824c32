/*
 * Chooses MIME types for file extensions and holds small helpers: a config check for promotion
 * support and prefixed logging for favorites. getMimeType trusts a non-empty given type, falls
 * back to MimeTypeMap, and forces a standard type for a fixed set of extensions.
 */
package app.library.ui

import android.text.TextUtils
import android.webkit.MimeTypeMap
import app.config2.ConfigManager
import logging3.Timber as AppLogger

object MimeUtils {
    // from MimeTypeMap empty mime type guess
    @JvmStatic
    fun getMimeType(extension: String?, mimeType: String?): String? {
        // The when branches match the extension case-sensitively, so JPG falls to else. For a
        // matched extension, the given mimeType is kept only when it equals the standard type,
        // ignoring case. For example, jpg with image/pjpeg returns image/jpeg. m4v, mkv, mp4 and
        // mov always get their fixed type.
        return if (extension.isNullOrEmpty()) {
            mimeType
        } else {
            val type = if (TextUtils.isEmpty(mimeType)) {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            } else {
                mimeType
            }
            // type is null only when mimeType was empty and MimeTypeMap has no entry for the
            // extension.
            if (type == null) {
                if (extension.equals("css", true)) {
                    "text/css"
                } else {
                    "application/octet-stream"
                }
            } else {
                when (extension) {
                    "amr" -> {
                        if ("audio/amr".equals(mimeType, true)) mimeType else "audio/amr"
                    }

                    "gif" -> {
                        if ("image/gif".equals(mimeType, true)) mimeType else "image/gif"
                    }

                    "jpg" -> {
                        if ("image/jpeg".equals(mimeType, true)) mimeType else "image/jpeg"
                    }

                    "m4v" -> {
                        "video/x-m4v"
                    }

                    "mkv" -> {
                        "video/x-matroska"
                    }

                    "mp3" -> {
                        if ("audio/mpeg".equals(mimeType, true)) mimeType else "audio/mpeg"
                    }

                    "mp4" -> {
                        "video/mp4"
                    }

                    "mov" -> {
                        "video/quicktime"
                    }

                    "pdf" -> {
                        if ("application/pdf".equals(mimeType, true)) mimeType else "application/pdf"
                    }

                    "png" -> {
                        if ("image/png".equals(mimeType, true)) mimeType else "image/png"
                    }

                    "wav" -> {
                        if ("audio/wav".equals(mimeType, true)) mimeType else "audio/wav"
                    }

                    else -> {
                        type
                    }
                }
            }
        }
    }

    @JvmStatic
    fun isPromotionSupported(): Boolean {
        // True when the configured promotion_version is at most 2032064. With no config value, the
        // default 0 makes it true.
        val promotionVersion = ConfigManager.getInstance().getValue("promotion_version", 0)
        return 2032064 >= promotionVersion.toInt()
    }

    @JvmStatic
    fun logFavorite(msg: String) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "$FAVORITE_TAG$msg")
        }
    }

    @JvmStatic
    fun logFavoriteError(ex: Throwable?, msg: String?) {
        if (AppLogger.isLoggable(5, null)) {
            // Warnings put app_router before the favorite tag, which logFavorite does not do.
            AppLogger.log(5, null, ex, "app_router$FAVORITE_TAG$msg")
        }
    }

    private const val FAVORITE_TAG = "RALVERIX::【FAVORITE】"
}
