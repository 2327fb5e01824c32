package app.functional

import kotlin.Function as FunctionBase

/**
 * A function that takes 1 argument and returns a single value.
 */
interface UnaryFunction<in P1, out R> : FunctionBase<R> {
    /**
     * Invokes the function with the specified argument.
     */
    operator fun invoke(p1: P1): R
}
