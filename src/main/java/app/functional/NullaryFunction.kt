package app.functional

import kotlin.Function as FunctionBase

/**
 * A function that takes no arguments and returns a single value.
 */
interface NullaryFunction<out R> : FunctionBase<R> {
    /**
     * Invokes the function.
     */
    operator fun invoke(): R
}
