/*
 * Adds a suppressed exception. Only a known SDK level below 19 uses the base helper; other cases
 * call Throwable.addSuppressed.
 */
package suppress

import app.util7.ThrowableHelper

open class SuppressingThrowable : ThrowableHelper() {

    override fun addSuppressed(t: Throwable, suppressed: Throwable) {
        val sdkInt = ApiLevel.sdkInt
        // Only a known SDK level below 19 falls back to the base implementation
        if (sdkInt != null && sdkInt < 19) {
            super.addSuppressed(t, suppressed)
        } else {
            t.addSuppressed(suppressed)
        }
    }

    private object ApiLevel {
        /**
         * Reads SDK_INT through reflection so it also works where Build is missing; a failure or a
         * value of 0 or less gives null.
         */
        val sdkInt = try {
            (Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT").get(null) as? Int)?.takeIf { it > 0 }
        } catch (ignored: Throwable) {
            null
        }
    }

}
