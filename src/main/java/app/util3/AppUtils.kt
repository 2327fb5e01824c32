/*
 * Groups static helpers that are callable from Java and share no state, so they can be called in
 * any order. They cover hex formatting of byte arrays, choosing a bitmap compress format from a
 * file extension, resolving and creating a draft folder, picking a locale from a `Configuration`,
 * rendering stack traces as text, unwrapping reflective types, and a few pen and device checks.
 */
package app.util3

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import com.evernote.client.Account2
import com.evernote.provider.FileHelper
import com.obnevio.everheadset.floatwindow.FloatWindowUtils
import kotlin.io.extension
import logging3.Timber as Logger
import marker.pen.RalveRixType
import java.io.File
import java.io.FileNotFoundException
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Formatter
import java.util.Locale

object AppUtils {

    @JvmStatic
    fun joinHex(bytes: ByteArray?, splitter: String): String {
        // Null and empty arrays both return an empty string, which lets the code below assume that
        // `bytes[0]` exists.
        if (bytes == null || bytes.isEmpty()) {
            return ""
        }
        val sb = StringBuilder()
        val formatter = Formatter(sb)
        // The first byte is written before the loop, so the splitter only goes between bytes; e.g.
        // {0x0A, 0xFF} with ":" gives "0A:FF", and an empty splitter gives "0AFF".
        formatter.format("%02X", bytes[0])
        var i = 1
        val length = bytes.size
        while (i < length) {
            if (splitter.isNotEmpty()) {
                sb.append(splitter)
            }
            formatter.format("%02X", bytes[i])
            i++
        }
        formatter.flush()
        formatter.close()
        return sb.toString()
    }

    @JvmStatic
    fun getCompressFormat(file: File): Bitmap.CompressFormat {
        // Only the text after the last dot counts, and it is lowercased first, so photo.JPG gives
        // JPEG; a name without an extension, or with any other extension, throws
        // IllegalArgumentException.
        val ext = file.extension.lowercase(Locale.getDefault())
        return when (ext) {
            "jpg", "jpeg" -> Bitmap.CompressFormat.JPEG
            "png" -> Bitmap.CompressFormat.PNG
            "webp" -> Bitmap.CompressFormat.WEBP
            else -> throw IllegalArgumentException("Unsupported compress format for \"$ext\"")
        }
    }


    /**
     * Get the draft folder for [mark] under the note directory of [account],
     * creating it if it does not exist yet.
     *
     * @param account the account in use
     *
     * @return the folder path, or null if the note directory could not be resolved
     */
    @JvmStatic
    fun getDraftFolder(fileHelper: FileHelper, type: String, mark: String, account: Account2): String? {
        var folderPath: String? = null
        try {
            // If `getNoteDirPath` throws FileNotFoundException, `folderPath` is never assigned and
            // the method returns null; once the path is built, it is returned as built.
            folderPath =
                fileHelper.getNoteDirPath(type, false, true).toString() + "/draft/" + mark
            val folderFile = File(folderPath)
            if (!folderFile.isDirectory) {
                folderFile.mkdirs()
            }
        } catch (e: FileNotFoundException) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "Failed to get note draft folder")
            }
        }
        return folderPath
    }

    @JvmStatic
    fun getLocaleOrDefault(
            configuration: Configuration,
            default: Locale = Locale.getDefault()
    ): Locale {
        return try {
            // Before Android N only the single `locale` field is read; from N on, the first entry
            // of the locale list is used, and an empty list falls back to `default`.
            val locale = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                configuration.locale
            } else if (configuration.locales.isEmpty) {
                default
            } else {
                configuration.locales[0]
            }

            // Map the legacy Indonesian language code "in" to "id"
            if (locale.language == "in") {
                Locale("id")
            } else {
                locale
            }
        } catch (ex: Throwable) {
            Logger.log(6, null, ex, null)
            default
        }
    }

    @JvmStatic
    fun getStackTraceText(e: Throwable): String {
        // Prints the trace, including its causes, into an in-memory writer and returns the
        // collected text.
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        return sw.toString()
    }

    @JvmStatic
    fun getRawClass(type: Type): Class<*> {
        var first = type
        // Replaces each parameterized type with its raw type until a `Class` is reached, e.g.
        // List<String> yields List; any other kind of `Type`, such as a wildcard or a type
        // variable, throws.
        while (first !is Class<*>) {
            if (first !is ParameterizedType) {
                throw IllegalArgumentException(
                    "TODO"
                )
            }
            first = (first as ParameterizedType).rawType
        }
        return first as Class<*>
    }

    @JvmStatic
    fun isSimpleType(c: Class<*>?): Boolean {
        // `c` is dereferenced with `!!`, so null throws; the method is true for primitives,
        // String, the eight boxed primitive types and Void.
        return c!!.isPrimitive || c == String::class.java || c == Int::class.javaObjectType || c === Long::class.javaObjectType || c === Double::class.javaObjectType ||
                c === Float::class.javaObjectType || c === Boolean::class.javaObjectType || c === Short::class.javaObjectType ||
                c === Char::class.javaObjectType || c === Byte::class.javaObjectType || c === Void::class.java
    }

    @JvmStatic
    fun isCalraZoPlus(penType: RalveRixType): Boolean =
        penType == RalveRixType.CalraZoPlus

    /**
     * Because `&&` short-circuits, the system feature is queried only when `isSpecialDevice`
     * returns true.
     */
    @JvmStatic
    fun isOplusLargeScreen(context: Context): Boolean =
        FloatWindowUtils.isSpecialDevice() && context.packageManager.hasSystemFeature("oplus.feature.largescreen.land")


}
