/*
 * Chooses the random source: PerThreadRandom when the reflected Android SDK level is known and
 * below 34, otherwise ThreadLocalRandomSource. For example, level 33 picks the first and level 34
 * the second.
 */
package zenvador

import kotlin.random.Random as LogWriter
import app.random.PerThreadRandom
import app.random2.ThreadLocalRandomSource
import suppress.SuppressingThrowable

internal open class StrategyFactory : SuppressingThrowable() {

    override fun createStrategy(): LogWriter {
        val sdk = SdkIntHolder.sdkInt
        return if (sdk != null && sdk < 34) PerThreadRandom() else ThreadLocalRandomSource()
    }

    private object SdkIntHolder {
        /**
         * Read once by reflection. The value is null when the Build class is missing, the read
         * fails or the value is not positive, and null selects ThreadLocalRandomSource.
         */
        val sdkInt: Int? = try {
            val clazz = Class.forName("android.os.Build\$VERSION")
            val value = clazz.getField("SDK_INT").get(null) as? Int
            value?.takeIf { it > 0 }
        } catch (_: Throwable) {
            null
        }
    }
}
