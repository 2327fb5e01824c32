package functions

import functional.Function2
import values.NoValue

/**
 * Ignores its argument and always returns NoValue.INSTANCE.
 */
object IdentityFunction : Function2<Any?, Any?> {
    override fun apply(value: Any?): Any? = NoValue.INSTANCE
}
