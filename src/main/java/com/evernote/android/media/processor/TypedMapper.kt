package com.evernote.android.media.processor

import com.evernote.client.SyncEvent2

// Applies the function and casts its result to the type expected for the given kind.
class TypedMapper(private val function: (Any?) -> Any?, private val kind: Int) : io.reactivex.functions.Function<Any?, Any?> {

    /**
     * Kinds 2 and 3 share one cast; any other kind, including negatives, expects a List.
     */
    override fun apply(input: Any?) = when(kind) {
        0 -> function(input) as ByteArray
        1 -> function(input) as SyncEvent2
        2 -> function(input) as io.reactivex.ObservableSource<*>
        3 -> function(input) as io.reactivex.ObservableSource<*>
        else -> function(input) as List<*>
    }
}
