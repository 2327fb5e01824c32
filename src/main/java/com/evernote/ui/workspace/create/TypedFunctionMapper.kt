package com.evernote.ui.workspace.create

import io.reactivex.functions.Function

/**
 * Adapts a Kotlin function to an Rx [Function]; [kind] tells the call sites apart.
 */
class TypedFunctionMapper<T, R>(val mapper: (T) -> R, val kind: Int) : Function<T, R> {
    /**
     * Every kind runs the same mapper, so kind does not change the result.
     */
    override fun apply(value: T): R = when (kind) {
        0 -> mapper.invoke(value)
        else -> mapper.invoke(value)
    }
}
