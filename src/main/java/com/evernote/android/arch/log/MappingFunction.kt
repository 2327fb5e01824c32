package com.evernote.android.arch.log

/**
 * Wraps a Kotlin function into a reactive mapping function.
 */
class MappingFunction<T : Any, S : Any>(private val function: (T) -> S) : io.reactivex.functions.Function<T, S> {

    /**
     * The wrapped lambda is called as is; its result and exceptions pass through unchanged.
     */
    override fun apply(model: T): S = function.invoke(model)
}
