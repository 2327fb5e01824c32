package filetype

import android.webkit.MimeTypeMap
import com.obnevio.library.types.MimeTypeUtils
import java.util.Locale

/**
 * Extension checks for materials that leave the app (export to ET, the preview's export item).
 * Both take a bare extension ("pdf", not ".pdf"); case is ignored.
 */
object FileTypeUtils {

    /** Executables, installers and scripts: never handed on, whatever their type. */
    private val RESTRICTED_EXTENSIONS = setOf(
        "apk", "aab", "xapk", "ipa", "exe", "msi", "dll", "com", "scr", "bat", "cmd",
        "sh", "ps1", "vbs", "js", "jar", "app", "dmg", "pkg", "deb", "rpm"
    )

    /** True when the type is not known: no extension, or one neither the library types nor the system MIME map know. */
    @JvmStatic
    fun isUnsupportedExtension(extension: String): Boolean {
        if (extension.isBlank()) return true
        if (MimeTypeUtils.isSupportedType(extension)) return false
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.US)) == null
    }

    /** True for a format that is blocked from leaving the app (see [RESTRICTED_EXTENSIONS]). */
    @JvmStatic
    fun isRestrictedExtension(extension: String): Boolean =
        extension.lowercase(Locale.US) in RESTRICTED_EXTENSIONS
}
