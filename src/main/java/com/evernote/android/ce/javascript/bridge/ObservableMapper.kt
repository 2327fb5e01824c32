/*
 * Applies a function and casts the result to the type selected by its code; CeJsBridge uses code 0
 * to build Command requests.
 */
package com.evernote.android.ce.javascript.bridge

class ObservableMapper(private val mapper: Function1<Any?, Any?>, private val type: Int): io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(value: Any?): Any? {
        // Null passes through; a result of the wrong type throws ClassCastException.
        return when (type) {
            3 -> mapper.invoke(value) as io.reactivex.ObservableSource<*>?
            2 -> mapper.invoke(value) as io.reactivex.ObservableSource<*>?
            4 -> mapper.invoke(value) as Boolean?
            1 -> mapper.invoke(value) as Iterable<*>?
            0 -> mapper.invoke(value) as com.evernote.android.ce.javascript.bridge.BridgeRequest.Command?
            else -> mapper.invoke(value) as java.util.HashMap<*, *>?
        }
    }
}
