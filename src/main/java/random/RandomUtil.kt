package random

import java.security.SecureRandom

/** Random bytes for keys and IVs, from one shared SecureRandom. */
object RandomUtil {

    private val secureRandom = SecureRandom()

    @JvmStatic
    fun randomBytes(size: Int): ByteArray = ByteArray(size).also { secureRandom.nextBytes(it) }
}
