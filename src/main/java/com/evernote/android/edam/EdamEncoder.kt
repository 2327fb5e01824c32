package com.evernote.android.edam

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * Hashing and hex helpers for the service's data: resource and content hashes are MD5 digests
 * (16 bytes), written as lower-case hex where a text form is needed.
 */
object EdamEncoder {

    private val HEX_LOWER = "0123456789abcdef".toCharArray()
    private val HEX_UPPER = "0123456789ABCDEF".toCharArray()

    /** MD5 of the text's UTF-8 bytes. */
    @JvmStatic
    fun digest(text: String): ByteArray = digest(text.toByteArray(Charsets.UTF_8))

    /** MD5 of the data. */
    @JvmStatic
    fun digest(data: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(data)

    /**
     * The bytes as hex, two digits a byte, lower case unless upperCase; withSpaces puts a space
     * between bytes. Null gives an empty string.
     */
    @JvmStatic
    @JvmOverloads
    fun bytesToHex(bytes: ByteArray?, withSpaces: Boolean = false, upperCase: Boolean = false): String {
        if (bytes == null) {
            return ""
        }
        val digits = if (upperCase) HEX_UPPER else HEX_LOWER
        val sb = StringBuilder(bytes.size * 3)
        for ((i, b) in bytes.withIndex()) {
            if (withSpaces && i > 0) {
                sb.append(' ')
            }
            val v = b.toInt() and 0xff
            sb.append(digits[v ushr 4]).append(digits[v and 0x0f])
        }
        return sb.toString()
    }

    /** The inverse of bytesToHex (either case, no spaces); an odd last digit is dropped. */
    @JvmStatic
    fun hexToBytes(hex: String): ByteArray {
        val out = ByteArray(hex.length / 2)
        for (i in out.indices) {
            out[i] = ((Character.digit(hex[2 * i], 16) shl 4) or Character.digit(hex[2 * i + 1], 16)).toByte()
        }
        return out
    }

    /** Signatures and hashes are sent as lower-case hex. */
    @JvmStatic
    fun encode(bytes: ByteArray): String = bytesToHex(bytes)

    /** A text made safe to send as a URL or form parameter (UTF-8 percent-encoding). */
    @JvmStatic
    fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

    /** The hash the service keeps for this data: its MD5 as hex. */
    @JvmStatic
    fun toHashString(data: ByteArray): String = bytesToHex(digest(data))

    /** Reads the stream to its end; the caller closes it. */
    @JvmStatic
    fun readBytes(input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (true) {
            val n = input.read(buffer)
            if (n < 0) {
                break
            }
            out.write(buffer, 0, n)
        }
        return out.toByteArray()
    }

    /**
     * A link target without surrounding blanks and control characters, or null when nothing is
     * left of it.
     */
    @JvmStatic
    fun sanitizeUrl(url: String?): String? {
        val cleaned = url?.filterNot { Character.isISOControl(it) }?.trim()
        return if (cleaned.isNullOrEmpty()) null else cleaned
    }
}
