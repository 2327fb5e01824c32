package com.evernote.android.ce.javascript.bridge

import workspace.WorkspaceType

// Wraps a function as a mapping function and casts its result according to kind.
class ResultMapper<T, R>(
    private val function: (T) -> R,
    private val kind: Int
) : io.reactivex.functions.Function<T, R> {

    /**
     * Kinds 3 and 4 both cast to Boolean; any kind above 4, or negative, casts to Int. A
     * mismatched result throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(item: T): R = when (kind) {
        0 -> function.invoke(item) as io.reactivex.CompletableSource
        1 -> function.invoke(item) as io.reactivex.ObservableSource<*>
        2 -> function.invoke(item) as WorkspaceType
        3 -> function.invoke(item) as Boolean
        4 -> function.invoke(item) as Boolean
        else -> function.invoke(item) as Int
    } as R
}
