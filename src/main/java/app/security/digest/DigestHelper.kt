package app.security.digest

import java.security.MessageDigest

/**
 * Signs request values for the app's web services: the MD5 of the text's UTF-8 bytes, as
 * lower-case hex.
 */
class DigestHelper private constructor() {

    fun digest(text: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val hex = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            hex.append(String.format("%02x", b.toInt() and 0xff))
        }
        return hex.toString()
    }

    companion object {
        private val instance = DigestHelper()

        @JvmStatic
        fun getInstance(): DigestHelper = instance
    }
}
