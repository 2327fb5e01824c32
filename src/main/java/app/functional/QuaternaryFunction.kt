package app.functional

import kotlin.Function as FunctionBase

/**
 * A function that takes 4 arguments and returns a single value.
 */
interface QuaternaryFunction<in P1, in P2, in P3, in P4, out R> : FunctionBase<R> {
    /**
     * Invokes the function with the specified arguments.
     */
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
