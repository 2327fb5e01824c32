package app.functional

import kotlin.Function as FunctionBase

/**
 * A function that takes 10 arguments and returns a single value.
 */
interface Function10<in P1, in P2, in P3, in P4, in P5, in P6, in P7, in P8, in P9, in P10, out R> : FunctionBase<R>
