/*
 * Consumer that casts target to a one-argument function and calls it with each item. Index does
 * not change this, and a target that is not a function fails at accept.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

class ObjectConsumer(private val target: Any?, private val index: Int) : Consumer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(t: Any?) {
        when (index) {
            0 -> (target as Function1<Any?, Any?>).invoke(t)
            else -> (target as Function1<Any?, Any?>).invoke(t)
        }
    }
}
