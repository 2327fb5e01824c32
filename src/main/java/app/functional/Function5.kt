package app.functional

import kotlin.Function as FunctionBase

/**
 * A function that takes 5 arguments and returns a single value.
 */
interface Function5<in P1, in P2, in P3, in P4, in P5, out R> : FunctionBase<R>
