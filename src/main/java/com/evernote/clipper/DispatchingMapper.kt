/*
 * Wraps a one-argument function as an RxJava Function; whatever kind holds, the value goes to
 * mapper and its result is returned.
 */
package com.evernote.clipper

import io.reactivex.functions.Function

class DispatchingMapper(@JvmField val mapper: (Any?) -> Any?, @JvmField val kind: Int) : Function<Any?, Any?> {
    override fun apply(value: Any?): Any? {
        return when (kind) {
            0 -> mapper(value)
            1 -> mapper(value)
            2 -> mapper(value)
            3 -> mapper(value)
            else -> mapper(value)
        }
    }
}
