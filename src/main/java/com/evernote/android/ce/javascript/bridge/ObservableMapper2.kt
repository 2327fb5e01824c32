package com.evernote.android.ce.javascript.bridge

// Wraps a function as a mapping function and casts its result according to kind.
internal class ObservableMapper2<T, R>(
    private val function: (T) -> R,
    private val kind: Int
) : io.reactivex.functions.Function<T, R> {

    /**
     * Kind 1 and every other value take the same cast; a result not matching kind 0 throws
     * ClassCastException here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(item: T): R = when (kind) {
        0 -> function.invoke(item) as io.reactivex.CompletableSource
        1 -> function.invoke(item) as io.reactivex.ObservableSource<*>
        else -> function.invoke(item) as io.reactivex.ObservableSource<*>
    } as R
}
