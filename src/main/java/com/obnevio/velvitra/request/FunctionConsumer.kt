/*
 * Adapts a one-argument function to an RxJava Consumer. Every index value invokes the same
 * function, so index does not change what happens.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: Function1<Any?, Any?>?, private val index: Int) :
    Consumer<Any?> {

    override fun accept(value: Any?) {
        when (index) {
            0 -> function!!.invoke(value)
            1 -> function!!.invoke(value)
            2 -> function!!.invoke(value)
            else -> function!!.invoke(value)
        }
    }
}
