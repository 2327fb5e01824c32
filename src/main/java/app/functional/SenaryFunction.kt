package app.functional

import kotlin.Function as FunctionBase

/**
 * A function that takes 6 arguments and returns a single value.
 */
interface SenaryFunction<in P1, in P2, in P3, in P4, in P5, in P6, out R> : FunctionBase<R> {
    /**
     * Invokes the function with the specified arguments.
     */
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4, p5: P5, p6: P6): R
}
