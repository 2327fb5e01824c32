/*
 * Wraps a function as an Rx Function and casts its result by code; CeJsBridge uses code 0 for
 * Initialize requests.
 */
package com.evernote.android.ce.javascript.bridge

class ValueMapper(private val mapper: Function1<Any?, Any?>, private val type: Int): io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(value: Any?): Any? {
        // Unlisted codes cast to Int; null passes through unchanged.
        return when (type) {
            1 -> mapper.invoke(value) as List<*>?
            3 -> mapper.invoke(value) as String?
            4 -> mapper.invoke(value) as io.reactivex.ObservableSource<*>?
            0 -> mapper.invoke(value) as com.evernote.android.ce.javascript.bridge.BridgeRequest.Initialize?
            5 -> mapper.invoke(value) as List<*>?
            2 -> mapper.invoke(value) as io.reactivex.ObservableSource<*>?
            6 -> mapper.invoke(value) as Boolean?
            else -> mapper.invoke(value) as Int?
        }
    }
}
