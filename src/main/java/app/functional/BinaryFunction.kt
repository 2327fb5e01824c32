package app.functional

import kotlin.Function as FunctionBase

/**
 * A function that takes 2 arguments and returns a single value.
 */
fun interface BinaryFunction<in P1, in P2, out R> : FunctionBase<R> {
    /**
     * Invokes the function with the specified arguments.
     */
    operator fun invoke(p1: P1, p2: P2): R
}
