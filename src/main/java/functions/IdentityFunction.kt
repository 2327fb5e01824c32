/*
 * Ignores its argument, null included, and returns NoValue.INSTANCE on every call.
 */
package functions

import io.reactivex.functions.Function
import values.NoValue

object IdentityFunction : Function<Any?, Any?> {
    override fun apply(value: Any?): Any? = NoValue.INSTANCE
}
