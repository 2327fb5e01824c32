package app.functional

import kotlin.Function as FunctionBase

/**
 * A function that takes 7 arguments and returns a single value.
 */
interface Function7<in P1, in P2, in P3, in P4, in P5, in P6, in P7, out R> : FunctionBase<R>
