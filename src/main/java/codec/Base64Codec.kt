package codec

import android.util.Base64

/**
 * Base64 for the app: the android.util.Base64 forms (flags as there: 0 default, 2 no wrap), and a plain text form
 * (default flags, so long output is broken into lines and ends with a newline) that passes null through.
 */
object Base64Codec {

    @JvmStatic
    fun encode(input: ByteArray, flags: Int): ByteArray = Base64.encode(input, flags)

    @JvmStatic
    fun encodeToString(input: ByteArray, flags: Int): String = Base64.encodeToString(input, flags)

    @JvmStatic
    fun decode(input: ByteArray, offset: Int, len: Int, flags: Int): ByteArray = Base64.decode(input, offset, len, flags)

    @JvmStatic
    fun encode(input: ByteArray?): String? = input?.let { Base64.encodeToString(it, Base64.DEFAULT) }

    @JvmStatic
    fun decode(input: String?): ByteArray? = input?.let { Base64.decode(it, Base64.DEFAULT) }
}
